/*
 * Drives one tab bar, either a bottom navigation view or a top tab layout, over one TabFragment
 * page per tab inside a single container. Construction fills the bar from the tab list, attaches
 * its selection listener, builds or recovers the pages from the fragment manager and shows a
 * starting tab. A bar selection goes through selectTab to showTab, which pops the current tab to
 * its root when it is reselected, or otherwise hides the old page, shows the new one and syncs the
 * bar back with its listener detached. currentFragment, currentTab and pages are the shared state;
 * onDestroyView clears them and the manager, after which tab switching does nothing.
 */
package fi.selbenix.common.ui.tabbar

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.tabs.TabLayout

class TabBarController(
    private val activity: Activity, private var fragmentManager: FragmentManager?,
    private val bottomTabBar: BottomNavigationView?, private val topTabBar: TabLayout?,
    private val containerId: Int, private val tabs: List<ITab>,
    initialTab: ITab, private val tabSelectionListener: TabSelectionListener?,
    private val showLabels: Boolean
) {
    interface TabSelectionListener {
        fun onTabSelected(activity: Activity, tab: ITab)
    }

    private var pages: List<Fragment>? = null
    private var currentFragment: Fragment? = null
    var currentTab: ITab? = null
        private set

    private val onNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
        selectTab(item.itemId)
    }

    private val onTopTabBarItemSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
            popCurrentTabToRoot()
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            (tab?.tag as? Int)?.let { selectTab(it) }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            // nop
        }
    }

    init {
        // Exactly one of the two bars must be given; check throws IllegalStateException otherwise.
        check((topTabBar != null) xor (bottomTabBar != null))

        bottomTabBar?.apply {
            labelVisibilityMode =
                if (showLabels) NavigationBarView.LABEL_VISIBILITY_LABELED
                else NavigationBarView.LABEL_VISIBILITY_UNLABELED
            menu.clear()
            // Each item's id is the tab id and its order is the list index, so selectedItemId maps
            // back to a tab by id; a tab with neither identifierInfo nor localInfo gets no item.
            for ((i, tab) in tabs.withIndex()) {
                tab.identifierInfo?.let {
                    menu.add(Menu.NONE, tab.id, i, it.titleId).setIcon(it.iconId)
                } ?: run {
                    tab.localInfo?.let {
                        menu.add(Menu.NONE, tab.id, i, it.title).setIcon(it.icon)
                    }
                }
            }
            setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
        }

        topTabBar?.apply {
            // Only tabs with identifierInfo get a top tab, and the tag carries the tab id that
            // onTabSelected reads back.
            for (tab in tabs) {
                tab.identifierInfo?.let {
                    addTab(
                        this.newTab()
                            .setText(it.titleId)
                            .setTag(tab.id)
                    )
                } ?: continue
            }
            addOnTabSelectedListener(onTopTabBarItemSelectedListener)
        }

        configureTabs(tabs, initialTab)
    }

    /**
     * Pushes the page onto the current tab's own back stack; the cast throws when currentFragment
     * is null or not a TabFragment.
     */
    fun openFragment(fragment: Fragment) {
        (currentFragment as TabFragment).replaceFragment(fragment, true)
    }

    fun onDestroyView() {
        currentFragment = null
        fragmentManager = null
        pages = null
    }

    fun checkTabBarState() {
        bottomTabBar ?: return
        // first throws if the selected item id matches no tab; when that tab is already
        // currentTab, showTab pops it to root rather than switching.
        val tab = tabs.first { it.id == bottomTabBar.selectedItemId }
        showTab(tab)
    }

    fun popAllTabsToRoot() {
        pages?.forEach { page ->
            (page as? TabFragment)?.popToRoot()
        }
    }

    fun hasTab(tab: ITab): Boolean {
        return tabs.contains(tab)
    }

    /**
     * Returning true lets the bottom bar mark the item selected; an unknown id returns false and
     * leaves the selection as it was.
     */
    private fun selectTab(id: Int): Boolean {
        val tab = tabs.firstOrNull { it.id == id } ?: return false
        showTab(tab)
        tabSelectionListener?.onTabSelected(activity, tab)
        return true
    }

    private fun configureTabs(tabs: List<ITab>, initialTab: ITab) {
        val fragmentManager = fragmentManager ?: return
        // When the manager already holds fragments, they are reused as pages in the manager's
        // order, and the first visible one becomes current unless one is already set.
        pages = if (fragmentManager.fragments.isEmpty()) {
            // Tabs are not available, create from scratch
            createTabs(tabs)
        } else {
            val fragments = fragmentManager.fragments
            if (currentFragment == null) {
                currentFragment = fragments.firstOrNull { !it.isHidden }
            }
            fragments
        }

        (currentFragment as? TabFragment)?.tabId?.let {
            // A recovered page names its own tab, which is shown with allowPopToRoot false so its
            // back stack survives; first throws if that id is not in tabs. Without such a page,
            // initialTab is shown.
            val tabForId = this.tabs.first { tab -> tab.id == it }
            showTab(tabForId, false)
        } ?: run {
            showTab(initialTab)
        }
    }

    private fun createTabs(tabs: List<ITab>): List<Fragment> {
        val fragmentManager = this.fragmentManager ?: return emptyList()
        val tabFragments = tabs.map { TabFragment.create(it.fragment(), it) }
        for (tabFragment in tabFragments) {
            // Every page is added hidden in its own transaction, and switchToTab later shows
            // exactly one of them.
            fragmentManager.beginTransaction().add(containerId, tabFragment).hide(tabFragment).commit()
        }
        return tabFragments
    }

    private fun showTab(tab: ITab, allowPopToRoot: Boolean = true) {
        // For example, tapping the tab already shown empties its stack back to the root page,
        // while tapping another tab switches pages.
        if (tab == currentTab && allowPopToRoot) {
            popCurrentTabToRoot()
        } else {
            switchToTab(tab)
        }
    }

    private fun popCurrentTabToRoot() {
        currentFragment ?: return

        (currentFragment as? TabFragment)?.popToRoot()
    }

    private fun switchToTab(tab: ITab) {
        val fragmentManager = this.fragmentManager ?: return
        val previousFragment = this.currentFragment
        val tabIndex = tabs.indexOf(tab)
        // Pages are looked up by the tab's position in tabs, so pages must be in the same order as
        // tabs.
        val fragment = pages?.get(tabIndex) ?: return

        fragmentManager.beginTransaction().apply {
            if (previousFragment != null) {
                hide(previousFragment)
            }
            show(fragment)
            commit()
        }
        // Recorded only after the commit call so that the next switch hides this page.
        currentFragment = fragment
        currentTab = tab
        (fragment as? TabVisibility)?.onTabDidBecomeVisible()

        // Make sure navigation bar state is updated
        updateTabBarIfNeeded(tabIndex)
    }

    private fun updateTabBarIfNeeded(tabIndex: Int) {
        topTabBar?.apply {
            if (selectedTabPosition != tabIndex) {
                val tab = getTabAt(tabIndex)
                // Selecting fires the listener, which would pop the now current tab to root and
                // notify tabSelectionListener, so it is detached meanwhile.
                removeOnTabSelectedListener(onTopTabBarItemSelectedListener)
                tab?.select()
                addOnTabSelectedListener(onTopTabBarItemSelectedListener)
            }
        }

        bottomTabBar?.apply {
            // As with the top bar, the listener is detached while selectedItemId is set, so that
            // selectTab and tabSelectionListener are not run again.
            val destination = tabs[tabIndex].id
            if (selectedItemId != destination) {
                setOnNavigationItemSelectedListener(null)
                selectedItemId = destination
                setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
            }
        }
    }
}
