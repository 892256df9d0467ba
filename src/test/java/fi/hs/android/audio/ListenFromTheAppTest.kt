package fi.hs.android.audio

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import fi.hs.android.article.ArticleActivity
import fi.hs.android.audio.sections.AudioSectionsActivity
import fi.hs.android.audioservice.AudioService
import fi.hs.android.audioservice.AudioService.Companion.command
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.Status
import fi.hs.android.common.api.settings.Settings

import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import standin.server.StandInServer

import testing.ClockedAudioTrack

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Listening through the app's own start and Koin modules: the article's listen button and the sections
 * screen start AudioService, which reads from the stand-in server (articles, feeds, ReadSpeaker) and
 * plays with the app's ExoPlayer; the host's part (delivering the started service's commands) is done here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "+w411dp-h731dp-xhdpi", shadows = [ClockedAudioTrack::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ListenFromTheAppTest {

    /**
     * This is created by the first delivered command and reused for later ones, so every command
     * in a test reaches the same service instance.
     */
    private var service: ServiceController<AudioService>? = null
    /**
     * Incremented before each use, so the first delivered command gets start id 1.
     */
    private var startId = 0
    /**
     * Resolved from the global Koin on each access rather than held by the test.
     */
    private val status: AudioServiceStatus get() = GlobalContext.get().get()
    private val settings: Settings get() = GlobalContext.get().get()

    @Before
    fun setUp() = StandInServer.start()

    @After
    fun tearDown() {
        // This stays null when no command was delivered, and then nothing is destroyed.
        service?.destroy()
    }

    /** The main looper's clock moves in small steps (the player plays by it) until the condition holds. */
    private fun await(condition: () -> Boolean) {
        // The deadline is 20 000 ms of wall-clock time after the call; the check fails with "timed
        // out" once it has passed.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Moves the looper's clock by 10 ms and runs whatever falls due. The short real sleep
            // gives other threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /** What the host does with the app's startService calls: the service gets each command. */
    private fun deliverCommands(): List<AudioService.Companion.Command> {
        val commands = mutableListOf<AudioService.Companion.Command>()
        while (true) {
            // Each started-service intent is taken only once, and the loop returns when none are
            // left. A call therefore returns only the commands started since the previous call.
            val intent = shadowOf(application).nextStartedService ?: return commands
            commands += intent.command
            // The first intent both builds and creates the service; after that the same controller
            // receives every intent.
            val controller = service ?: Robolectric.buildService(AudioService::class.java, intent).create().also { service = it }
            controller.withIntent(intent).startCommand(0, ++startId)
        }
    }

    /**
     * Builds whichever activity class the intent's component names and takes it through
     * Robolectric's setup().
     */
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    /**
     * Collects the action icons of every posted notification; the tests tell playing (pause icon)
     * from paused (play icon) by these icons.
     */
    private fun notificationActions(): List<Int> =
        shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications
            .flatMap { n: Notification -> n.actions.orEmpty().map { it.icon } }

    @Test
    fun theListenButtonReadsTheArticleAndThePlaylistShowsItPlayingAndPaused() {
        val article = start(ArticleActivity.createIntent(application, settings, "2000001", ArticleSource.Builder.APP_LINK(null).build()))
        // The article loads asynchronously, so the listen button is clicked only after the article
        // has been set.
        await { (article as ArticleActivity).article != null }
        article.findViewById<View>(R.id.toolbarItemTts).performClick()

        assertEquals(listOf(AudioService.Companion.Command.PLAY_ARTICLE), deliverCommands())
        // The click also started the playlist screen, which is taken from the article's next
        // started activity.
        val playlist = start(shadowOf(article).nextStartedActivity)
        val playPause = playlist.findViewById<View>(R.id.playPauseButton)
        // Both the service status and the button's activated state must show playing before the
        // test goes on.
        await { status.status == Status.PLAYING && playPause.isActivated }
        val title = "Raitiotien uusi linja avataan Itä-Helsinkiin ensi syksynä"
        assertEquals(listOf("2000001"), status.playlist.map { it.id })
        assertEquals(2, AudioTestKoin.texts(playlist.window.decorView).count { it == title })
        assertEquals(listOf(R.drawable.media_pause_button), notificationActions())

        playPause.performClick()
        assertEquals(listOf(AudioService.Companion.Command.TOGGLE_PLAY_PAUSE), deliverCommands())
        await { status.status == Status.PAUSED && !playPause.isActivated }
        // The notification is awaited on its own, after the status has become PAUSED.
        await { notificationActions() == listOf(R.drawable.media_play_button) }
    }

    @Test
    fun aSectionQueuesItsPageFromTheServerAndPlaysIt() {
        val sections = start(AudioSectionsActivity.createIntent(application, settings, true))
        val list = sections.findViewById<ViewGroup>(R.id.recyclerView)
        // Rows appear only once the sections have loaded. The row whose only text is "Uusimmat" is
        // then clicked, and single fails if none or several rows match.
        await { (0 until list.childCount).any { AudioTestKoin.texts(list.getChildAt(it)) == listOf("Uusimmat") } }
        (0 until list.childCount).map { list.getChildAt(it) }.single { AudioTestKoin.texts(it) == listOf("Uusimmat") }.performClick()

        assertEquals(listOf(AudioService.Companion.Command.PLAY_PAGE), deliverCommands())
        // the page's feed was not loaded before: the playlist waits for the server's answer
        await { status.status == Status.PLAYING }
        val newestFirst = JSONArray(File(System.getProperty("stubs.data.dir"), "articles.json").readText())
            .let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
            .sortedByDescending { it.getString("published") }.map { it.getString("id") }
        assertEquals(newestFirst, status.playlist.map { it.id })
        // Playback starts from the first item of the queued page.
        assertEquals(0, status.index)
    }
}
