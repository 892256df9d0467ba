package fi.hs.android.issues

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.providers.IssuesArchiveTab
import fi.hs.android.common.api.providers.TooltipProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.database.Database
import fi.hs.android.issues.archive.IssuesArchiveActivity
import fi.hs.android.issues.koin.issuesModule
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.IssueCreator
import fi.hs.android.common.api.network.NetworkMonitor
import fi.hs.android.common.laneContentService.LaneContentService
import fi.hs.android.database.boa.issueJsonAdapterFactory
import fi.hs.android.lanecontentservice.laneContentService
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.error.KoinAppAlreadyStartedException
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import testing.awaitMain
import testing.fake
import testing.fakeBy

/**
 * J21 on screen: the issues archive (opened as the page links and "show all" open it) lists every
 * paper's issues on the All tab, and on the Filter tab lists a paper's issues once it is chosen.
 * Issue data comes from the stand-in server; the lane taps are the real IssueLayoutData.Factory.
 */
@RunWith(RobolectricTestRunner::class)
class IssuesArchiveScreenTest {

    private val context = RuntimeEnvironment.getApplication()
    private var startedKoin = false

    @Before
    fun koin() {
        val parts = module(override = true) {
            single<Database> { standInDatabase() }
            single<Analytics> { fake() }
            single<TooltipProvider> { fakeBy { name, _ -> if (name == "pauseDialogs") emptySet<Any>() else false } }
            single<Settings> { fake("getNightModeObservable" to mutableObservable(Settings.NightMode.values().first())) }
            single<LaneContentService> { laneContentService(immutableObservable(fake<RemoteConfig>()), get()) }
            single<Moshi> { Moshi.Builder().add(issueJsonAdapterFactory()).build() }
            single<NetworkMonitor> { fake("getInternetAvailableObservable" to mutableObservable(true)) }
            single<IssueCreator> { editionIssueCreator }
        }
        try {
            startKoin { androidContext(context); modules(parts, issuesModule.module) }
            startedKoin = true
        } catch (alreadyStarted: KoinAppAlreadyStartedException) {
            loadKoinModules(parts)
        }
    }

    @After
    fun stop() {
        if (startedKoin) stopKoin()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun open(tab: IssuesArchiveTab) =
        Robolectric.buildActivity(IssuesArchiveActivity::class.java, IssuesArchiveActivity.createIntent(context, tab)).setup().get()

    @Test
    fun allTabListsEachPaperWithItsIssues() {
        val activity = open(IssuesArchiveTab.ALL)
        val root = activity.window.decorView
        awaitMain { texts(root).containsAll(listOf("Päivän lehti", "Viikkoliite", "Päivän lehti 17.12.2026", "Viikkoliite 50/2026")) }
    }

    @Test
    fun filterTabListsThePaperChosenInTheFilter() {
        val activity = open(IssuesArchiveTab.FILTERED)
        val root = activity.window.decorView
        awaitMain { texts(root).contains(context.getString(R.string.issues_archive_filter_selet_paper)) }
        assertTrue(texts(root).none { it.startsWith("Päivän lehti 1") })

        root.findViewById<View>(R.id.paper).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.listView.performItemClick(dialog.listView, 0, 0)

        awaitMain { texts(root).containsAll(listOf("Päivän lehti 17.12.2026", "Päivän lehti 16.12.2026", "Päivän lehti 30.11.2026")) }
        assertTrue(texts(root).none { it == "Viikkoliite 50/2026" })
    }
}
