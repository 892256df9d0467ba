package fi.hs.android.audio.playlist

import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import fi.hs.android.audio.AudioTestKoin
import fi.hs.android.audio.R
import fi.hs.android.audio.application
import fi.hs.android.audio.startAudioScreensKoin
import fi.hs.android.audioservice.AudioService
import fi.hs.android.audioservice.AudioService.Companion.command
import fi.hs.android.common.api.audio.ArticlePlaylistItem
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.Status
import fi.hs.android.common.api.audio.TtsFeedPage

import info.ljungqvist.yaol.immutableObservable

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import testing.awaitMain
import testing.fake

/**
 * The playlist screen shows the page being read, its queue, and the item playing in the
 * control panel; the panel's play/pause follows the status, its next button and the back key send
 * NEXT and STOP to the audio service.
 */
@RunWith(RobolectricTestRunner::class)
class AudioPlaylistActivityTest {

    @After
    fun tearDown() = AudioTestKoin.stop()

    private fun item(id: String, title: String, index: Int) =
        ArticlePlaylistItem(id, SpannableString("Kotimaa"), SpannableString(title), title, 0L, null, index)

    @Test
    fun thePlaylistShowsTheQueueAndTheItemPlaying() {
        startAudioScreensKoin(immutableObservable(fake()))
        val status: AudioServiceStatus = GlobalContext.get().get()
        status.content = TtsFeedPage("uusimmat", "Uusimmat")
        status.playlist = listOf(item("a1", "Ensimmäinen juttu", 0), item("a2", "Toinen juttu", 1))
        status.index = 0
        status.currentPlaylistItem = status.playlist[0]
        status.status = Status.PLAYING

        val controller = Robolectric.buildActivity(AudioPlaylistActivity::class.java,
            AudioPlaylistActivity.createIntent(application, AudioTestKoin.settings)).setup()
        val activity = controller.get()
        val root = activity.window.decorView
        AudioTestKoin.layOut(root)
        awaitMain { AudioTestKoin.texts(root).count { it == "Toinen juttu" } == 1 }

        val texts = AudioTestKoin.texts(root)
        assertTrue(texts.toString(), "Uusimmat" in texts)
        // The queue lists both items, and the control panel names the one playing.
        assertEquals(texts.toString(), 2, texts.count { it == "Ensimmäinen juttu" })

        val panel = activity.findViewById<ViewGroup>(R.id.panel)
        val playPause = panel.findViewById<ImageView>(R.id.playPauseButton)
        assertTrue(playPause.isActivated)
        status.status = Status.PAUSED
        awaitMain { !playPause.isActivated }

        // The next button is the panel's last view; it is enabled while items follow.
        val next = (panel.getChildAt(0) as ViewGroup).let { it.getChildAt(it.childCount - 1) }
        assertTrue(next.isEnabled)
        next.performClick()
        assertEquals(AudioService.Companion.Command.NEXT, shadowOf(application).nextStartedService.command)

        status.index = 1
        awaitMain { !next.isEnabled }

        activity.onBackPressed()
        assertEquals(AudioService.Companion.Command.STOP, shadowOf(application).nextStartedService.command)
    }
}
