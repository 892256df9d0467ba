package fi.hs.android.audio.sections

import android.content.Intent
import android.os.Looper
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import fi.hs.android.audio.AudioTestKoin
import fi.hs.android.audio.R
import fi.hs.android.audio.application
import fi.hs.android.audio.startAudioScreensKoin
import fi.hs.android.audioservice.AudioService
import fi.hs.android.audioservice.AudioService.Companion.command

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import testing.awaitMain

/**
 * The sections screen lists the audio sources of the remote config by their page names;
 * a tap on a feed page queues that page in the audio service, and the playback-started broadcast
 * closes the screen.
 */
@RunWith(RobolectricTestRunner::class)
class AudioSectionsActivityTest {

    @After
    fun tearDown() = AudioTestKoin.stop()

    @Test
    fun aTapOnASectionQueuesItsPageAndTheScreenCloses() {
        val config = AudioTestKoin.fetchedRemoteConfig()
        startAudioScreensKoin(config)
        // The first Page-type audio source names the feed page expected in the first row; the !!
        // fails the test if the config has no such page.
        val pages = config.value.audio.sources.filterIsInstance<fi.hs.android.common.api.config.RemoteConfig.Audio.Source.Page>()
        val page = config.value.pages.feedPage(pages.first().id)!!

        val activity = Robolectric.buildActivity(AudioSectionsActivity::class.java,
            AudioSectionsActivity.createIntent(application, AudioTestKoin.settings, true)).setup().get()
        // The screen is laid out first, so the list creates its rows before the texts are awaited.
        val list = activity.findViewById<View>(R.id.container).let { container ->
            AudioTestKoin.layOut(activity.window.decorView)
            awaitMain { AudioTestKoin.texts(container).contains(page.name) }
            (container as android.view.ViewGroup).findViewById<RecyclerView>(R.id.recyclerView)
        }
        val saved = config.value.pages.feedPage("tallennetut")!!
        // Exactly two rows are expected: the feed page and then the saved-articles page.
        assertEquals(listOf(page.name, saved.name), AudioTestKoin.texts(list))

        // Nothing is saved, so the saved-articles row is disabled.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertFalse(rows.single { AudioTestKoin.texts(it) == listOf(saved.name) }.isEnabled)

        rows.single { AudioTestKoin.texts(it) == listOf(page.name) }.performClick()
        val started: Intent = shadowOf(application).nextStartedService
        assertEquals(AudioService::class.java.name, started.component!!.className)
        assertEquals(AudioService.Companion.Command.PLAY_PAGE, started.command)
        // The page id extra is found by its key ending in ".pageId"; single fails if no key or
        // more than one key ends that way.
        assertEquals(page.id, started.extras!!.let { e -> e.getString(e.keySet().single { it.endsWith(".pageId") }) })

        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent(BROADCAST_ACTION_KILL_SECTIONS_ACTIVITY))
        // Runs the broadcast's delivery on the main looper before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
