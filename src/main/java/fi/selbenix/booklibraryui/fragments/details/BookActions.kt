/*
 * Configures the action bar's right button for the details screen. In BOOK view mode it is shown
 * with the "more" icon and the given listener, and it is returned. In any other mode it is hidden
 * and null is returned. When no ImageButton has that id, every step is skipped and null results.
 */
package fi.selbenix.booklibraryui.fragments.details

import android.view.View
import android.widget.ImageButton
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment

fun View.configureBookActionsButton(
    viewMode: BookDetailsFragment.ViewMode,
    onClickListener: View.OnClickListener
): View? = findViewById<View>(R.id.booklibraryui_action_bar_right_button)
    .let { it as? ImageButton }
    .let {
        if (viewMode == BookDetailsFragment.ViewMode.BOOK) {
            it?.visibility = View.VISIBLE
            it?.setImageResource(R.drawable.booklibraryui_action_bar_more)
            it?.setOnClickListener(onClickListener)
            it
        } else {
            it?.visibility = View.GONE
            null
        }
    }
