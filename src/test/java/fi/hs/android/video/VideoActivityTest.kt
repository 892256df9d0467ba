/*
 * Runs VideoActivity under Robolectric against StandInServer's video backends. It covers local
 * playback and pausing, the hand-off from an article to the player, a refused stream token, a
 * geoblocked video, and the cast button with a route selected. The local await advances the main
 * looper in 10 ms steps with a short real sleep between them, and fails after 20 seconds of
 * wall-clock time. Tests that start the activity take it through pause, stop and destroy at the
 * end, closing its lifecycle before the next test.
 */
package fi.hs.android.video

import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.mediarouter.media.MediaRouter
import fi.hs.android.article.ArticleActivity
import fi.hs.android.article.ArticleActivityPortrait
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.video.VideoActivity.Companion.videoId
import fi.pridarel.player2.players.LocalPridarelPlayer
import fi.pridarel.player2.players.content.AbstractExoContentPlayer
import fi.pridarel.player2.players.domain.PlayerState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import testing.ClockedAudioTrack

/**
 * An article's video opens VideoActivity; VideoActivity started with the intent an article's
 * video makes (VideoUtils), through the app's own start and Koin modules. The video's media XML, access checks, stream token and stream come
 * from the video backends of the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = StandInServer.start()

    /**
     * setup() takes the activity through create, start and resume before the controller is
     * returned.
     */
    private fun start(videoId: Int = 3300001) =
        Robolectric.buildActivity(VideoActivity::class.java, VideoActivity.createIntent(context, videoId)).setup()

    /** Runs the main looper with the clock moving in small steps (ExoPlayer's playback follows it) until the condition holds. */
    private fun await(condition: () -> Boolean) {
        // The deadline is wall-clock time, not looper time. A condition that never holds fails
        // after about 20 seconds, however far the looper has advanced.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idleFor(10)
        }
    }

    private fun idleFor(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        // The real sleep gives work on other threads time between looper steps.
        Thread.sleep(5)
    }

    @Test
    @Config(shadows = [ClockedAudioTrack::class])
    fun theVideoPlaysFromTheServerStreamAndThePlayButtonPausesIt() {
        val controller = start()
        val activity = controller.get()
        val player = activity.getPlayer().value as LocalPridarelPlayer
        val playButton = activity.findViewById<ToggleButton>(R.id.playButton)

        // Both the player state and the toggle must agree before playback is checked.
        await { player.playerStateSync == PlayerState.PlayingContent && playButton.isChecked }
        val exoPlayer = (player.contentPlayer.value as AbstractExoContentPlayer).player!!
        assertTrue(exoPlayer.isPlaying)
        assertEquals("Raitiotien koeajo", activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        // The position must move at least 1000 ms past this point, which shows the stream really
        // advances.
        val start = exoPlayer.currentPosition
        await { exoPlayer.currentPosition >= start + 1000 }

        playButton.performClick()
        await { player.playerStateSync == PlayerState.PausedContent }
        assertFalse(exoPlayer.isPlaying)
        assertFalse(playButton.isChecked)
        val pausedAt = exoPlayer.currentPosition
        // After one more second of looper time, the position must be exactly where it was paused.
        idleFor(1000)
        assertEquals(pausedAt, exoPlayer.currentPosition)
        controller.pause().stop().destroy()
    }

    @Test
    @Config(qualifiers = "+w411dp-h731dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anArticlesVideoOpensThePlayerOnItsVideo() {
        // the stand-in server's article with a main video (videos.json 3300001)
        val article = Robolectric.buildActivity(ArticleActivityPortrait::class.java, ArticleActivity.createIntent(context,
            GlobalContext.get().get<Settings>(), "2000009", ArticleSource.Builder.OTHER().build())).setup().get()
        // ?.isShown == true treats an icon not yet in the layout as not shown.
        await { article.findViewById<View>(R.id.playIcon)?.isShown == true }

        article.findViewById<View>(R.id.playIcon).performClick()
        // nextStartedActivity returns the intent the click started; the started activity itself is
        // not run.
        val started = shadowOf(article).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, started.component?.className)
        // videoId is read through the intent extension from VideoActivity's companion.
        assertEquals(3300001, started.videoId)
    }

    @Test
    fun aStreamTokenRefusedByTheServerIsNotValid() {
        val controller = start()
        val repository = controller.get().getGatlingRepository()
        val mediaXml = repository.getMediaXml(3300001).blockingFirst()
        // A playlist URL the server does not know makes the token come back invalid. blockingFirst
        // waits for the first emission.
        assertFalse(repository.getPlaylistToken(mediaXml.copy(playlistUrl = "unknown")).blockingFirst().isValid)
        controller.pause().stop().destroy()
    }

    @Test
    fun aGeoblockedVideoIsNotPlayedAndTheBackendsMessageIsShown() {
        val controller = start(3300003)
        val player = controller.get().getPlayer().value as LocalPridarelPlayer

        // Waits for any toast, then checks it carries the backend's message.
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Video on katsottavissa vain Suomessa.", ShadowToast.getTextOfLatestToast())
        // The blocked video never leaves Loading.
        assertEquals(PlayerState.Loading, player.playerStateSync)
        controller.pause().stop().destroy()
    }

    @Test
    fun withACastDeviceConnectedTheCastButtonOpensTheCastDialog() {
        val router = MediaRouter.getInstance(context)
        val device = router.addCastDevice("Olohuoneen TV")
        // The route is selected before start(), so the activity is created with a device already
        // connected.
        router.selectRoute(device)
        try {
            val controller = start()
            val cast = controller.get().findViewById<View>(R.id.cast)
            assertEquals(View.VISIBLE, cast.visibility)

            cast.performClick()
            // Idling lets the dialog show before it is looked up.
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // nothing of the app's plays on the device yet
            assertEquals(context.getString(R.string.error_not_playing_chromecast_video),
                dialog.findViewById<TextView>(R.id.emptyView).text.toString())
            controller.pause().stop().destroy()
        } finally {
            // finally removes the device even when an assertion fails, so later tests start with
            // no cast route.
            router.removeCastDevice(device)
        }
    }
}
