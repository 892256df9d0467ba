/*
 * Factory contract that builds an AudioPlayer from a possibly null Context.
 */
package fi.hs.android.common.api.audio

import android.content.Context

interface AudioPlayerProvider {

	fun createAudioPlayer(context: Context?): AudioPlayer

}
