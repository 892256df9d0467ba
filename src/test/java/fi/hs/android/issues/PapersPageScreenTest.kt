/*
 * Hosts PapersFragment in a bare FragmentActivity and waits until the lane titles and issue labels
 * from the StandInServer appear on screen. It then scrolls the list to its last item, where the
 * archive link sits, and clicks that link's parent. The intent that click starts is checked to
 * name IssuesArchiveActivity and to carry the FILTERED tab. The server is started before each test
 * so that the fragment's requests get answers.
 */
package fi.hs.android.issues

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import fi.hs.android.common.api.providers.IssuesArchiveTab
import fi.hs.android.issues.archive.IssuesArchiveActivity
import fi.hs.android.issues.archive.IssuesArchiveActivity.Companion.initialTab
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import testing.awaitMain
import testing.texts

/**
 * On screen, through the app's own start: the PAPERS page lists each paper's lane of issues from
 * the stand-in server and links to the issues archive.
 */
@RunWith(RobolectricTestRunner::class)
class PapersPageScreenTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun server() = StandInServer.start()

    @Test
    fun papersPageListsThePaperLanesAndItsArchiveLinkOpensTheArchive() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views sit under the decor view
        // before the text search begins.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PapersFragment.createFragment()).commitNow()
        val root = activity.window.decorView
        awaitMain { texts(root).containsAll(listOf("Päivän lehti", "Viikkoliite", "Päivän lehti 17.12.2026", "Torstaina 17.12.2026", "Viikkoliite 50/2026")) }

        // The page links come after the lanes, at the end of the list.
        val list = root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        // RecyclerView only binds rows near the visible area, so the archive row has no view until
        // the list is scrolled to itemCount - 1. The wait that follows lets the layout pass from
        // that scroll run.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        awaitMain { findByText(root, context.getString(R.string.issues_archive_title)) != null }
        val link = findByText(root, context.getString(R.string.issues_archive_title))!!
        (link.parent as View).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(IssuesArchiveActivity::class.java.name, started.component!!.className)
        assertEquals(IssuesArchiveTab.FILTERED, started.initialTab)
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the argument.
     * Views that are neither matches nor groups end their branch with null, and so does a group
     * with no children.
     */
    private fun findByText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findByText(view.getChildAt(it), text) }
        else -> null
    }
}
