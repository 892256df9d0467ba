package fi.selbenix.booklibraryui.audiobooks

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import fi.selbenix.booklibraryui.LibraryScreens
import fi.selbenix.booklibraryui.LibraryScreens.awaitText
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import testing.MediaSessionHost

/**
 * From a book's details the audiobook opens in the player screen and plays (the stand-in
 * server's DASH stream of the track the book's rights allow), showing the playing track and its
 * moving position, with its table of contents and a speed change the playing service takes. The
 * rule it rests on: a reader without library rights is told so and nothing opens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w411dp-h731dp-xhdpi", shadows = [MediaSessionHost.Sessions::class, MediaSessionHost.Controllers::class, MediaSessionHost.Controls::class])
class AudiobookPlayerTest {

    @Test
    fun anAudiobookPlaysWithItsTableOfContentsAndTheChosenSpeed() {
        // Frames come as the test moves the clock (by default each frame asked for moves it, so the seek
        // bar's animation would run the clock, and the book, to the track's end at the first idle).
        ShadowChoreographer.setPaused(true)
        LibraryScreens.logIn("tilaaja")
        val library = LibraryScreens.openLibraryPage()
        listenTo(library, "Kuunneltava matka")
        // The details number the book's tracks and give its length in hours and minutes (3 min 35 s).
        awaitText({ library.window.decorView }, "1. Lähtö")
        awaitText({ library.window.decorView }, "3 min ")

        LibraryScreens.await { shadowOf(library).peekNextStartedActivity() != null }
        val session = startPlayerService()
        val player = Robolectric.buildActivity(AudiobookPlayerActivity::class.java, shadowOf(library).nextStartedActivity).setup().get()
        val service = MediaControllerCompat(player, session.sessionToken)
        LibraryScreens.await { service.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        val playPause = player.findViewById<ImageButton>(R.id.audiobooksPlayPauseButton)
        LibraryScreens.await { shadowOf(playPause.drawable).createdFromResId == R.drawable.audiobooks_pause }
        assertEquals("Kuunneltava matka", player.findViewById<TextView>(R.id.audiobooksBookTitleLabel).text.toString())
        // The session's metadata reaches the screen: the playing track's title, and its position moving on.
        awaitText({ player.window.decorView }, "1. Lähtö")
        val position = player.findViewById<TextView>(R.id.audiobooksSeekBarPositionLabel)
        position.text.toString().let { shown -> LibraryScreens.await { position.text.toString() != shown } }

        player.findViewById<ImageButton>(R.id.audiobooksTocButton).performClick()
        val toc = player.findViewById<ListView>(R.id.audiobooksTocView)
        LibraryScreens.await { toc.adapter?.count == 3 }
        val rows = (0 until 3).map { toc.adapter.getView(it, null, toc) }
        // The two tracks of library.json, then the footer with their total duration (95 s + 120 s).
        assertEquals(listOf("Lähtö", "Perillä"), rows.take(2).map { it.findViewById<TextView>(R.id.audiobooksTocEntryTitleLabel).text.toString() })
        assertEquals(listOf("1:35", "2:00", "3:35"), rows.map { it.findViewById<TextView>(R.id.audiobooksTocEntryDurationLabel).text.toString() })

        player.findViewById<TextView>(R.id.audiobooksSpeedButton).performClick()
        LibraryScreens.tap(awaitText({ ShadowDialog.getLatestDialog().window!!.decorView }, "1.5x"))
        assertEquals("1.5x", player.findViewById<TextView>(R.id.audiobooksSpeedButton).text.toString())
        LibraryScreens.await { service.playbackState?.playbackSpeed == 1.5f }
    }

    @Test
    fun aReaderWithoutLibraryRightsIsToldSoAndTheBookDoesNotOpen() {
        LibraryScreens.logIn("lukija")
        val library = LibraryScreens.openLibraryPage()
        listenTo(library, "Kuunneltava matka")

        awaitText({ ShadowDialog.getLatestDialog()?.window?.decorView ?: library.window.decorView }, "Tilauksesi ei sisällä kirjastoa.")
        assertNull(shadowOf(library).nextStartedActivity)
    }

    private fun listenTo(library: Activity, title: String) {
        LibraryScreens.tap(awaitText({ library.window.decorView }, title))
        val listen = { library.findViewById<android.view.View>(R.id.bookDetailsListenButton) }
        LibraryScreens.await { listen()?.isShown == true }
        listen().performClick()
    }

    /**
     * What the Android host does for the player and Robolectric does not: it creates the player
     * service when the screen's media browser binds to it (MediaSessionHost passes the screen's
     * transport commands to the service's media session, and the session's metadata and state back).
     */
    private fun startPlayerService(): MediaSessionCompat {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setClass(app, AudiobookPlayerService::class.java)
        val service = Robolectric.buildService(AudiobookPlayerService::class.java, intent).create().get()
        val session = AudiobookPlayerService::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }.get(service) as MediaSessionCompat
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudiobookPlayerService::class.java), service.onBind(intent))
        return session
    }
}
