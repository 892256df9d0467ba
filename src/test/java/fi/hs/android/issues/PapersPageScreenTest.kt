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
import org.junit.Assert.assertEquals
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
import org.robolectric.Shadows.shadowOf
import androidx.fragment.app.FragmentActivity
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.issues.archive.IssuesArchiveActivity.Companion.initialTab
import info.ljungqvist.yaol.Observable
import testing.awaitMain
import testing.fake
import testing.fakeBy

/**
 * J21 on screen: the PAPERS page lists each paper's lane of issues from the stand-in server and
 * links to the issues archive.
 */
@RunWith(RobolectricTestRunner::class)
class PapersPageScreenTest {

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
            single<Observable<RemoteConfig>> { immutableObservable(fake<RemoteConfig>("getPages" to fake<RemoteConfig.Pages>("featurePages" to emptyList<Any>()))) }
            single<SegmentProvider> { fake() }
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

    @Test
    fun papersPageListsThePaperLanesAndItsArchiveLinkOpensTheArchive() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PapersFragment.createFragment()).commitNow()
        val root = activity.window.decorView
        awaitMain { texts(root).containsAll(listOf("Päivän lehti", "Viikkoliite", "Päivän lehti 17.12.2026", "Viikkoliite 50/2026")) }

        // The page links come after the lanes, at the end of the list.
        val list = root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        awaitMain { findByText(root, context.getString(R.string.issues_archive_title)) != null }
        val link = findByText(root, context.getString(R.string.issues_archive_title))!!
        (link.parent as View).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(IssuesArchiveActivity::class.java.name, started.component!!.className)
        assertEquals(IssuesArchiveTab.FILTERED, started.initialTab)
    }

    private fun findByText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findByText(view.getChildAt(it), text) }
        else -> null
    }
}
