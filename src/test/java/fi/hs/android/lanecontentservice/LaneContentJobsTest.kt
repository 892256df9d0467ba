/*
 * Exercises the app's LaneContentService and IssueStatusService, taken from the global Koin
 * context, without a screen. Issue layout data from IssueLayoutDataFactory is checked to follow
 * the status service's progress and loaded state, and its long click is checked to start
 * DownloadService with CANCEL_AND_DELETE only once the issue is loaded. Persistence is checked by
 * creating a second status service over the same preferences. Push downloads are checked by
 * reading the network constraint of each enqueued WorkManager job. The first two tests clear all
 * statuses first because every status service shares those preferences.
 */
package fi.hs.android.lanecontentservice

import android.content.Intent
import android.view.View
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.impl.WorkManagerImpl
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.issue.IssueStatus
import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.laneContentService.LaneContentService
import fi.hs.android.database.boa.EditionDataModel
import fi.hs.android.issues.IssueLayoutDataFactory
import fi.hs.android.issues.koin.createIssuesStatusService
import fi.hs.android.lanecontentservice.DownloadService.Companion.issue
import fi.hs.android.lanecontentservice.DownloadService.Companion.serviceAction
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * An issue tap downloads and opens it, a push schedules the background download, and removing
 * downloads: the starts the app makes through its LaneContentService and the issue
 * status that the papers and archive lanes show.
 */
@RunWith(RobolectricTestRunner::class)
class LaneContentJobsTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The id "5017" is the key that status lookups and push downloads use in these tests.
     */
    private val issue: Issue = EditionDataModel("5017", "Päivän lehti 17.12.2026", 1_797_458_400_000L, null, "Päivän lehti")

    /**
     * A getter, so each use reads the Koin context that is current when the test runs.
     */
    private val koin get() = GlobalContext.get()

    /** The app's issue status service; a second one over the same preferences is the app after a restart. */
    private fun statusService(): IssueStatusService = createIssuesStatusService(context, koin.get(), koin.get(), koin.get())

    /** The app's lane content service, with the auto-download setting as the user set it. */
    private fun service(autoDownload: Settings.FacsimileAutoDownloadMode = Settings.FacsimileAutoDownloadMode.WIFI): LaneContentService {
        // The mode goes into the shared Settings observable before the service is fetched, and it
        // stays set for later calls in the same test.
        koin.get<Settings>().facsimileAutoDownloadObservable.value = autoDownload
        return koin.get()
    }

    /**
     * Removes and returns the oldest service start that Robolectric recorded, or null once none
     * are left.
     */
    private fun nextStartedService(): Intent? = shadowOf(context).nextStartedService

    @Test
    fun issueCoverFollowsTheDownloadProgressAndOnlyLoadedOrLoadingIssuesCanBeDeleted() {
        val statuses = statusService()
        // Clears anything an earlier test left in the shared preferences, so the issue starts out
        // not loaded.
        statuses.removeAllLoadingAndLoaded()
        val data = IssueLayoutDataFactory(statuses, service()).create(issue, false)

        // Before any download, the long click returns false and starts no service.
        assertFalse(data.onLongClick.onLongClick(View(context)))
        assertNull(nextStartedService())

        // A progress of 0.42 switches the cover to LOADING and shows as a whole percentage.
        statuses.setProgress(issue, 0.42f)
        assertEquals(IssueLayoutData.Status.LOADING, data.status.get())
        assertEquals("42 %", data.progressPercentage.get())

        statuses.setLoaded(issue)
        assertEquals(IssueLayoutData.Status.LOADED, data.status.get())
        assertTrue(data.onLongClick.onLongClick(View(context)))
        // On a loaded issue, the long click returns true and sends DownloadService the
        // CANCEL_AND_DELETE action.
        assertEquals(Action.CANCEL_AND_DELETE, nextStartedService()!!.serviceAction)
    }

    @Test
    fun loadedIssuesStayLoadedOverARestartUntilAllDownloadsAreRemoved() {
        statusService().apply {
            removeAllLoadingAndLoaded()
            setLoaded(issue)
        }

        // A new service over the same preferences, as after a restart
        val restarted = statusService()
        assertEquals(IssueStatus.Loaded.Completed, restarted.status("5017"))
        // Only one issue is loaded, so this checks membership, not the ordering by access time.
        assertEquals(listOf("5017"), restarted.allLoadedOrderedByAccessedDescending().map { it.id })

        // cancelAndDeleteAll only sends the service command. Nothing here runs DownloadService, so
        // the statuses are cleared by hand on the next step.
        service().cancelAndDeleteAll(context)
        assertEquals(Action.CANCEL_AND_DELETE_ALL, nextStartedService()!!.serviceAction)

        restarted.removeAllLoadingAndLoaded()
        // Brand-new services read NotLoaded and an empty loaded list, which shows the clearing was
        // written to the preferences rather than kept in one instance.
        assertEquals(IssueStatus.NotLoaded, statusService().status("5017"))
        assertTrue(statusService().allLoadedOrderedByAccessedDescending().isEmpty())
    }

    /** The network each enqueued download needs, read off the main thread as WorkManager's database wants. */
    private fun enqueuedNetworkTypes(workManager: WorkManager): List<NetworkType> =
        Executors.newSingleThreadExecutor().submit<List<NetworkType>> {
            // Looks up each ENQUEUED job's WorkSpec by id in WorkManagerImpl's database and reads
            // the network type its constraints require.
            workManager.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get().map { info ->
                (workManager as WorkManagerImpl).workDatabase.workSpecDao().getWorkSpec(info.id.toString())!!
                    .constraints.requiredNetworkType
            }
        }.get()

    @Test
    fun pushSchedulesTheBackgroundDownloadOnTheNetworkTheSettingAllows() {
        val workManager = WorkManager.getInstance(context)

        // With downloads DISABLED, no job is enqueued.
        service(Settings.FacsimileAutoDownloadMode.DISABLED).startPushDownload(context, "5017", false)
        assertEquals(emptyList<NetworkType>(), enqueuedNetworkTypes(workManager))

        service(Settings.FacsimileAutoDownloadMode.WIFI).startPushDownload(context, "5017", false)
        // WIFI maps to a job that requires an UNMETERED network.
        assertEquals(listOf(NetworkType.UNMETERED), enqueuedNetworkTypes(workManager))

        // The WIFI job is cancelled before the next push. The assertion then looks only at the
        // last entry, which must require CONNECTED for WIFIANDMOBILE.
        workManager.cancelAllWork().result.get()
        service(Settings.FacsimileAutoDownloadMode.WIFIANDMOBILE).startPushDownload(context, "5017", false)
        assertEquals(listOf(NetworkType.CONNECTED), enqueuedNetworkTypes(workManager).takeLast(1))
    }
}
