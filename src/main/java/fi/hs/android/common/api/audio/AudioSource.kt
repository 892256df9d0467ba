/*
 * Chainable audio source setup: the add overloads take audio by resource id, by path, or by URI
 * with an OkHttpClient. Each returns an AudioSource, and play starts playback.
 */
package fi.hs.android.common.api.audio

import android.content.Context
import android.net.Uri

import okhttp3.OkHttpClient

interface AudioSource {

	fun add(context: Context, resId: Int): AudioSource

	fun add(context: Context, path: String): AudioSource

	fun add(context: Context, okHttpClient: OkHttpClient, uri: Uri): AudioSource

	fun addOnNonFatalError(context: Context, resId: Int): AudioSource

	fun onAudioSourcePlayStarted(callback: (Int) -> Unit): AudioSource

	fun play()

}
