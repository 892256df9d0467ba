package fi.selbenix.booklibraryui

import android.view.View

/** Lets the host fill in the header view of the featured page. */
interface FeaturedHeaderViewUpdater {
    fun updateView(view: View)
}
