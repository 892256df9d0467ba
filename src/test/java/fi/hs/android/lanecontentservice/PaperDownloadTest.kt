/*
 * Runs whole download flows through the app's Koin graph against the StandInServer. A tap on a
 * cover in the hosted papers page only records a start of DownloadService, so the test builds and
 * runs that service by hand with Robolectric. Results are read from posted notifications, files
 * under the app's files dir, the started reader activity and the LOADED label on the still-open
 * page. The push test goes instead through FacsimileManager, DelegatingPushNotificationBuilder and
 * WorkManager, and waits for the issue's page files and a succeeded job.
 */
package fi.hs.android.lanecontentservice

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.zallavex.spns.client.android.SPNSMessageData
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.laneContentService.LaneContentService
import fi.hs.android.edition.EditionActivityPortrait
import fi.hs.android.edition.article.EditionArticleActivityPortrait
import fi.hs.android.lanecontentservice.facsimile.FacsimileManager
import fi.hs.android.notifications.spns.DelegatingPushNotificationBuilder
import fi.hs.android.settings.RemoveAllLaneContentDialogListener
import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.server.StandInServer
import testing.awaitMain
import testing.fake
import testing.tap
import testing.texts

/**
 * Paper downloads through the app's own start (its Koin modules) against the stand-in server: an issue
 * tapped on the papers page is downloaded by DownloadService and opens in the edition reader; a
 * push downloads the e-paper in the background; removing the downloads deletes their files.
 */
@RunWith(RobolectricTestRunner::class)
class PaperDownloadTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the current global Koin context is read at each use.
     */
    private val koin get() = GlobalContext.get()
    /**
     * The shadow of the system NotificationManager, fetched again on every access.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun server() = StandInServer.start()

    /**
     * Depth-first search for the first TextView whose whole text matches. It is used both to wait
     * for the page and to find the cover to tap.
     */
    private fun findByText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findByText(view.getChildAt(it), text) }
        else -> null
    }

    /** Android runs the command the app sent to DownloadService. */
    private fun runStartedService() {
        // Takes recorded service starts in order and discards them until one targets
        // DownloadService. The sequence ends at the first null, and first throws
        // NoSuchElementException if no DownloadService start was recorded.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == DownloadService::class.java.name }
        // Builds the service from that intent and delivers one onStartCommand with flags 0 and
        // start id 1; this is what runs the download or the deletion.
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
    }

    private fun openPapersPage(): View {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, koin.get<ComponentProvider>().createPapersFragment()).commitNow()
        // Returns the decor view only once the paper's cover title has appeared, so callers can
        // tap right away.
        return activity.window.decorView.also { root -> awaitMain { findByText(root, "Päivän lehti 17.12.2026") != null } }
    }

    /**
     * Matches on the notification's EXTRA_TITLE, and returns null while no notification has that
     * title.
     */
    private fun notification(title: String): Notification? = notifications.allNotifications
        .firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }

    /**
     * The directory the tests treat as the tapped issue's download, keyed by the issue id.
     */
    private val editionDir = File(app.filesDir, "editions/5017")

    /** Taps the cover of the 17.12. paper and lets DownloadService run what the tap started. */
    private fun tapToDownload(papers: View) {
        (findByText(papers, "Päivän lehti 17.12.2026")!!.parent as View).performClick()
        // The tap only recorded the service start; this runs it. Idling the main looper afterwards
        // runs any main-thread work the service posted.
        runStartedService()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tappingAPaperDownloadsItAndOpensTheReaderOnItsSections() {
        val papers = openPapersPage()
        tapToDownload(papers)

        val progress = notification("Päivän lehti 17.12.2026")!!
        // The progress notification is asserted to use a maximum of 1000.
        assertEquals(1000, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX))

        // peek leaves the intent in place, so the next line can take it.
        awaitMain { shadowOf(app).peekNextStartedActivity() != null }
        val reader = shadowOf(app).nextStartedActivity
        assertEquals(EditionActivityPortrait::class.java.name, reader.component!!.className)
        // At least one non-empty file must exist under the issue directory by the time the reader
        // has been started.
        assertTrue(editionDir.walk().any { it.isFile && it.length() > 0 })

        // The recorded intent builds the real reader activity, which then shows the issue's
        // sections.
        val edition = Robolectric.buildActivity(EditionActivityPortrait::class.java, reader).setup().get()
        awaitMain { texts(edition.window.decorView).containsAll(listOf("17. joulukuuta 2026", "Kotimaa", "Talous", "Raitiotien uusi linja avataan Itä-Helsinkiin ensi syksynä")) }
        // The papers page, still open, switches the cover to LOADED once the download is done.
        awaitMain { texts(papers).contains("LOADED") }

        // a teaser of the section opens its article in the edition's article reader
        edition.tap("Raitiotien uusi linja avataan Itä-Helsinkiin ensi syksynä")
        assertEquals(EditionArticleActivityPortrait::class.java.name, shadowOf(edition).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPushDownloadsThePaperInTheBackgroundAndTellsWhenItIsReady() {
        // The user has turned on automatic downloads on any network, and the device is online.
        koin.get<Settings>().facsimileAutoDownloadObservable.value = Settings.FacsimileAutoDownloadMode.WIFIANDMOBILE
        // Gives the active network the INTERNET and VALIDATED capabilities, so the device reads as
        // online.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // The e-paper list has been read, as at any earlier start of the app.
        val feedRead = CountDownLatch(1)
        // The latch counts down once FacsimileManager runs the posted block, and awaitMain polls
        // its count until then.
        koin.get<FacsimileManager>().post { feedRead.countDown() }
        awaitMain { feedRead.count == 0L }

        // The push names the issue by a name-based UUID built from the bytes of "5017"; the same
        // guid names the page directory checked below.
        val guid = UUID.nameUUIDFromBytes("5017".toByteArray()).toString()
        // The app's start hands the push builder its services in the background.
        awaitMain { runCatching { DelegatingPushNotificationBuilder.laneContentService }.getOrNull() === koin.get<LaneContentService>() }
        val push = SPNSMessageData(1L, mapOf("tag" to "Maggio", "maggioId" to guid, "downloadImmediately" to "true"),
            null, null, null, null, 0, 0, System.currentTimeMillis(), 0, false)
        // With downloadImmediately set, the builder returns no notification of its own and the
        // download runs in the background.
        assertEquals(null, DelegatingPushNotificationBuilder().buildNotification(app, push))

        val pages = File(app.filesDir, "richie-editions/issues/$guid")
        // A file named complete marks the issue's pages as done; page-001.png must then hold data.
        awaitMain { File(pages, "complete").exists() }
        assertTrue(File(pages, "page-001.png").length() > 0)
        awaitMain { notification(app.getString(R.string.maggio_download_service_notification_paper_loaded)) != null }
        // The background job must also reach the SUCCEEDED state.
        awaitMain { WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.SUCCEEDED)).get().isNotEmpty() }
    }

    @Test
    fun removingAllDownloadsDeletesTheDownloadedPapers() {
        val papers = openPapersPage()
        tapToDownload(papers)
        awaitMain { texts(papers).contains("LOADED") }
        // The files must exist before removal, so that their absence afterwards proves they were
        // deleted.
        assertTrue(editionDir.exists())

        // Settings: "remove downloaded papers", confirmed.
        RemoveAllLaneContentDialogListener(koin.get<Analytics>(), koin.get<LaneContentService>())
            .invoke(app, fake<DialogInterface>())
        // The listener only starts DownloadService; running that command is what deletes the
        // files, which are checked as soon as it returns.
        runStartedService()

        assertFalse(editionDir.exists())
        // The LOADED label leaves the page once the statuses are cleared.
        awaitMain { !texts(papers).contains("LOADED") }
    }
}
