/*
 * Registers one AudioPlayerProvider whose createAudioPlayer builds a new AudioPlayerImpl on each
 * call.
 */
package fi.hs.android.audioplayer.koin

import android.content.Context
import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.audioplayer.AudioPlayerImpl
import fi.hs.android.common.api.audio.AudioPlayer
import fi.hs.android.common.api.audio.AudioPlayerProvider
import org.koin.android.ext.koin.androidContext

/**
 * The players the audio service creates, one for each playlist it plays.
 */
val audioPlayerModule: SnapModule
    get() = snapModule {
        single<AudioPlayerProvider> {
            // Read once when the single is created and reused for every player.
            val appContext = androidContext()
            object : AudioPlayerProvider {
                // A null context falls back to the application context, and the second argument is
                // resolved from Koin.
                override fun createAudioPlayer(context: Context?): AudioPlayer =
                    AudioPlayerImpl(context ?: appContext, get())
            }
        }
    }
