/*
 * Checks the player screen against a podcast written straight into AudioServiceStatus, with no
 * service running. Koin is first started with the fetched remote config and the audio screens'
 * definitions. An overriding module then adds the fakes that the screen's dependencies need: Safe,
 * saved articles, the article database and entitlements. The test reads the shown texts, drives
 * the seek bar's listener by hand, and collects the commands as the intents passed to
 * startService. These intents are never delivered to a service.
 */
package fi.hs.android.audio.player

import android.widget.SeekBar

import com.fenravo.android.time.seconds

import fi.hs.android.audio.AudioTestKoin
import fi.hs.android.audio.R
import fi.hs.android.audio.application
import fi.hs.android.audio.startAudioScreensKoin
import fi.hs.android.audioservice.AudioService.Companion.Command
import fi.hs.android.audioservice.AudioService.Companion.command
import fi.hs.android.audioservice.createPodcastPlaylistItem
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.SavedArticlesService
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.Status
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.state.UserEntitlements

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import testing.awaitMain
import testing.fake
import testing.fakeBy

/**
 * A podcast opens the player screen, which shows the episode and its position and length;
 * dragging the seek bar pauses, then seeks and resumes; back stops the podcast.
 */
@RunWith(RobolectricTestRunner::class)
class AudioPlayerActivityTest {

    @After
    fun tearDown() = AudioTestKoin.stop()

    @Test
    fun aPodcastPlaysInThePlayerScreenAndTheSeekBarSeeks() {
        // The fetched config is needed as the argument to startAudioScreensKoin, so it is fetched
        // first.
        val config = AudioTestKoin.fetchedRemoteConfig()
        startAudioScreensKoin(config)
        // Every getter whose name ends in "Observable" returns a constant: null for the user
        // profile and false for the others; every other call returns null.
        val safe: Safe = fakeBy { name, _ -> if (name.endsWith("Observable")) immutableObservable(if (name == "getUserProfileObservable") null else false) else null }
        // override = true lets these definitions replace ones of the same type that are already
        // loaded.
        loadKoinModules(module(override = true) {
            single<Observable<RemoteConfig>> { config }
            single { safe }
            single<SafeManager> { fake() }
            single<SafeLoginManager> { fake() }
            single<DialogProvider> { fake() }
            single<SavedArticlesService> {
                fakeBy { name, _ ->
                    when (name) {
                        "isSetObservable" -> immutableObservable(false)
                        "getSavedStatus" -> immutableObservable(emptyList<Any>())
                        else -> null
                    }
                }
            }
            single { UnpersistedSettings() }
            // Built from the same safe instance as the Safe single above.
            single { UserEntitlements.create(safe, get(), application) }
            // Every database call answers with a NoUrl failure.
            single<ArticleDatabase> { fakeBy { _, _ -> immutableObservable(DbResult.Failure.NoUrl) } }
        })
        val status: AudioServiceStatus = GlobalContext.get().get()
        // The status is filled in as a service would fill it: one podcast item, index 0, that item
        // as current, PLAYING, and a position of 10 s out of 125 s.
        status.playlist = listOf(createPodcastPlaylistItem("http://127.0.0.1/podcast.mp3", "Uutispodi", "Jakso yksi", 0))
        status.index = 0
        status.currentPlaylistItem = status.playlist[0]
        status.status = Status.PLAYING
        status.mediaPosition = AudioServiceStatus.MediaPosition(10.seconds, 125.seconds)

        val activity = Robolectric.buildActivity(AudioPlayerActivity::class.java,
            AudioPlayerActivity.createIntent(application, AudioTestKoin.settings)).setup().get()
        val root = activity.window.decorView
        // Gives the views a size, so the lists and texts get laid out before they are read.
        AudioTestKoin.layOut(root)
        // "00:10" and "02:05" are the position and the length, 10 s and 125 s, shown as mm:ss.
        awaitMain { AudioTestKoin.texts(root).containsAll(listOf("Uutispodi", "Jakso yksi", "00:10", "02:05")) }

        val seekBar = activity.findViewById<SeekBar>(R.id.seekBar)
        // The seek bar works in milliseconds: a length of 125 s gives a max of 125 000, and a
        // position of 10 s gives a progress of 10 000.
        assertEquals(125_000, seekBar.max)
        assertEquals(10_000, seekBar.progress)
        // A drag is simulated by calling the listener directly: start tracking, set the progress
        // to 60 000 (60 s), then stop tracking.
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        listener.onStartTrackingTouch(seekBar)
        seekBar.progress = 60_000
        listener.onStopTrackingTouch(seekBar)
        // Takes every intent passed to startService, in order, until none is left.
        val commands = generateSequence { shadowOf(application).nextStartedService }.map { it.command }.toList()
        assertEquals(listOf(Command.PAUSE, Command.SEEK, Command.PLAY), commands)

        // Back is expected to send STOP and to record the minify-player event as
        // category/action/label.
        activity.onBackPressed()
        assertEquals(Command.STOP, shadowOf(application).nextStartedService.command)
        assertTrue("audio/minify-player/success" in AudioTestKoin.events)
    }
}
