/*
 * Collects audio sources through chained calls and hands them to the player. Each add overload
 * appends a ProgressiveMediaSource to the main playlist, built from a caller's OkHttp client, a
 * raw resource or a URL string. addOnNonFatalError appends raw-resource sources to a separate
 * list. play turns both lists into concatenations in insertion order and passes them, with the
 * optional start callback, to AudioPlayerImpl.
 */
package fi.hs.android.audioplayer

import android.content.Context
import android.net.Uri

import androidx.annotation.RawRes

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource

import fi.hs.android.common.api.audio.AudioSource
import fi.hs.android.common.network.getDefaultUserAgent

import okhttp3.OkHttpClient

internal class AudioSourceImpl(
    private val audioPlayer: AudioPlayerImpl
) : AudioSource {

    /**
     * Main playlist in the order of the add calls; each entry becomes one item of the
     * concatenation built in play.
     */
    private val mediaSources = mutableListOf<ProgressiveMediaSource>()
    /**
     * Raw-resource sources from addOnNonFatalError, kept apart from the playlist and passed to the
     * player as their own concatenation.
     */
    private val nonFatalErrorMediaSources = mutableListOf<MediaSource>()
    /**
     * Stays null unless onAudioSourcePlayStarted is called, in which case play passes null to the
     * player.
     */
    private var onAudioSourcePlayStarted: ((Int) -> Unit)? = null

    override fun add(context: Context, okHttpClient: OkHttpClient, uri: Uri): AudioSource {
        mediaSources += createOkHttpSource(okHttpClient, uri)
        return this
    }

    override fun add(context: Context, @RawRes resId: Int): AudioSource {
        mediaSources += createRawSource(context, resId)
        return this
    }

    /**
     * The string goes through Uri.parse and is fetched with the default data source and user
     * agent, not with a caller-supplied OkHttp client.
     */
    override fun add(context: Context, uri: String): AudioSource {
        mediaSources += createUrlSource(context, Uri.parse(uri))
        return this
    }

    override fun onAudioSourcePlayStarted(onAudioSourcePlayStarted: (Int) -> Unit): AudioSource {
        this.onAudioSourcePlayStarted = onAudioSourcePlayStarted
        return this
    }

    override fun addOnNonFatalError(context: Context, resId: Int): AudioSource {
        nonFatalErrorMediaSources += createRawSource(context, resId)
        return this
    }

    /**
     * Each call builds new concatenations from the lists' current contents, so sources added after
     * a call only take part in later calls.
     */
    override fun play() {
        audioPlayer.play(mediaSources.concat(), nonFatalErrorMediaSources.concat(), onAudioSourcePlayStarted)
    }

    /**
     * DefaultExtractorsFactory lets the container format be detected from the stream itself.
     */
    private fun createUrlSource(context: Context, uri: Uri): ProgressiveMediaSource {
        return ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(context, context.getDefaultUserAgent()),
            DefaultExtractorsFactory()
        ).createMediaSource(MediaItem.Builder().setUri(uri).build())
    }

    private fun createOkHttpSource(client: OkHttpClient, uri: Uri): ProgressiveMediaSource {
        return ProgressiveMediaSource.Factory(
            OkHttpDataSource.Factory(client)
        ).createMediaSource(MediaItem.Builder().setUri(uri).build())
    }

    /**
     * Unlike the other sources, this one is read only with the MP3 extractor, and the resource id
     * is set as the media item's tag.
     */
    private fun createRawSource(context: Context, @RawRes resId: Int): ProgressiveMediaSource {
        val uri = RawResourceDataSource.buildRawResourceUri(resId)
        // The raw resource is opened and closed once here and the same data source is handed out by the factory
        val dataSource = RawResourceDataSource(context).let {
            it.open(DataSpec(uri))
            it.close()
            // The factory returns the same RawResourceDataSource instance on every
            // createDataSource call.
            DataSource.Factory { it }
        }
        return ProgressiveMediaSource.Factory(
            dataSource,
            Mp3Extractor.FACTORY
        ).createMediaSource(MediaItem.Builder().setUri(uri).setTag(resId).build())
    }

    /**
     * Keeps list order; an empty list yields an empty concatenation.
     */
    private fun List<MediaSource>.concat(): ConcatenatingMediaSource {
        return ConcatenatingMediaSource(*toTypedArray())
    }
}
