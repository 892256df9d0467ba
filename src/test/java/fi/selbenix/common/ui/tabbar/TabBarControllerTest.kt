/*
 * Builds a real activity, two fake tabs and a listener that records every tab it is told of, then
 * makes a TabBarController with the second tab as its initial tab. The check is that the bar ends
 * on position 1 while the listener's list stays empty.
 */
package fi.selbenix.common.ui.tabbar

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Showing the initial tab on the top tab bar is not reported as the reader selecting it. */
@RunWith(RobolectricTestRunner::class)
class TabBarControllerTest {

    @Test
    fun anInitialTabOtherThanTheFirstIsShownWithoutReportingASelection() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The tabs differ only by id (1 and 2); both share the same title resource and the same
        // second IdentifierInfo value.
        val tabs = List(2) { i ->
            object : ITab {
                override val localInfo: ITab.LocalInfo? = null
                override fun fragment() = Fragment()
                override fun getId() = i + 1
                override fun getIdentifierInfo() = ITab.IdentifierInfo(android.R.string.ok, 0)
            }
        }
        val selected = mutableListOf<ITab>()
        val listener = object : TabBarController.TabSelectionListener {
            override fun onTabSelected(activity: Activity, tab: ITab) {
                selected += tab
            }
        }
        val topTabBar = TabLayout(activity)

        // tabs[1] is the initial tab, so the controller must move the bar off position 0 itself.
        TabBarController(activity, activity.supportFragmentManager, null, topTabBar, android.R.id.content, tabs, tabs[1], listener, false)

        assertEquals(1, topTabBar.selectedTabPosition)
        // An empty list means that choosing the initial tab never reached onTabSelected.
        assertEquals(emptyList<ITab>(), selected)
    }
}
