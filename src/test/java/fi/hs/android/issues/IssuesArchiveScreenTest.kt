package fi.hs.android.issues

import android.view.View
import fi.hs.android.common.api.providers.IssuesArchiveTab
import fi.hs.android.issues.archive.IssuesArchiveActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import testing.awaitMain
import testing.texts

/**
 * On screen: the issues archive (opened as the page links and "show all" open it) lists every
 * paper's issues on the All tab, and on the Filter tab lists a paper's issues once it is chosen.
 * Through the app's own start; issue data comes from the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class IssuesArchiveScreenTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun server() = StandInServer.start()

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
