package fi.selbenix.common.ui.tabbar

/** A fragment that wants to know when its tab is shown. */
interface TabVisibility {
    fun onTabDidBecomeVisible()
}
