package fi.selbenix.booklibraryui

import android.view.ViewGroup

/**
 * Supplies an action bar view for the library views.
 */
interface ActionBarProvider {
    /**
     * Called when the view is being initialized.
     *
     * @param id an optional resource id for the action bar
     * @param title the title to be shown in the action bar
     * @param actionBarContainerView the container in which the action bar is placed
     * @param actionBarView the action bar view to be placed in the container
     */
    fun actionBar(id: Int?, title: String?, actionBarContainerView: ViewGroup, actionBarView: ViewGroup)
    /**
     * Called when the view is destroyed, after actionBar supplied the container and the action bar
     * views.
     */
    fun onDestroyView()
}
