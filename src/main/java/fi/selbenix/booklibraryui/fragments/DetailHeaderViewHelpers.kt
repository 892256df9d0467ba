/*
 * Places a title/author block in a cover-header binding and reads or updates it there. A boolean
 * resource chooses either the top or the bottom container. Each helper reads that resource again
 * on every call, so all of them reach the same container while the configuration stays the same.
 * inflateTitleAuthorView must run before the others, because they find the title EditText and the
 * author TextView by id inside the chosen container.
 */
package fi.selbenix.booklibraryui.fragments

import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding

/**
 * Inflating with a parent and no attach flag adds the layout as a child of that container. Only
 * the chosen container gets a copy, so the other container holds no title or author views.
 */
internal fun inflateTitleAuthorView(inflater: LayoutInflater, binding: BooklibraryuiDetailCoverHeaderBinding) {
    if (isTitleAuthorAboveCover(binding.root)) {
        inflater.inflate(R.layout.booklibraryui_detail_title_author,
                binding.booklibraryuiDetailTitleAuthorTopContainer)
    } else {
        inflater.inflate(R.layout.booklibraryui_detail_title_author,
                binding.booklibraryuiDetailTitleAuthorBottomContainer)
    }
}

/**
 * Shows the chosen container and hides the other one, then fills it in. The author view is shown
 * only for a non-null subTitle. For example, null makes it GONE, while "" leaves it visible but
 * empty. The placeholder defaults to null, which clears any hint set by an earlier call.
 */
internal fun setTitleAuthorStrings(binding: BooklibraryuiDetailCoverHeaderBinding, mainTitle: String?, subTitle: String?,
                                   mainTitlePlaceholder: String? = null) {
    if (isTitleAuthorAboveCover(binding.root)) {
        binding.booklibraryuiDetailTitleAuthorTopContainer.visibility = View.VISIBLE
        binding.booklibraryuiDetailTitleAuthorBottomContainer.visibility = View.GONE

        val titleView = title(binding.booklibraryuiDetailTitleAuthorTopContainer)
        titleView.setText(mainTitle, TextView.BufferType.NORMAL)
        titleView.hint = mainTitlePlaceholder
        val textView = author(binding.booklibraryuiDetailTitleAuthorTopContainer)
        if (subTitle != null) {
            textView.text = subTitle
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }


    } else {
        binding.booklibraryuiDetailTitleAuthorTopContainer.visibility = View.GONE
        binding.booklibraryuiDetailTitleAuthorBottomContainer.visibility = View.VISIBLE

        val titleView = title(binding.booklibraryuiDetailTitleAuthorBottomContainer)
        titleView.setText(mainTitle, TextView.BufferType.NORMAL)
        titleView.hint = mainTitlePlaceholder
        val textView = author(binding.booklibraryuiDetailTitleAuthorBottomContainer)
        if (subTitle != null) {
            textView.text = subTitle
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }
    }
}

/**
 * A disabled EditText takes no user input, so this switches the title between read-only and
 * editable.
 */
internal fun setTitleEditable(binding: BooklibraryuiDetailCoverHeaderBinding, isEditable: Boolean) {
    if (isTitleAuthorAboveCover(binding.root)) {
        title(binding.booklibraryuiDetailTitleAuthorTopContainer).isEnabled = isEditable
    } else {
        title(binding.booklibraryuiDetailTitleAuthorBottomContainer).isEnabled = isEditable
    }
}

/**
 * Reads from the same container that setTitleAuthorStrings writes to, so it returns the text as
 * the user edited it.
 */
internal fun getTitleText(binding: BooklibraryuiDetailCoverHeaderBinding): String? {
    return if (isTitleAuthorAboveCover(binding.root)) {
        title(binding.booklibraryuiDetailTitleAuthorTopContainer).text?.toString()
    } else {
        title(binding.booklibraryuiDetailTitleAuthorBottomContainer).text?.toString()
    }
}

internal fun addTitleTextWatcher(binding: BooklibraryuiDetailCoverHeaderBinding, textWatcher: TextWatcher) {
    if (isTitleAuthorAboveCover(binding.root)) {
        title(binding.booklibraryuiDetailTitleAuthorTopContainer).addTextChangedListener(textWatcher)
    } else {
        title(binding.booklibraryuiDetailTitleAuthorBottomContainer).addTextChangedListener(textWatcher)
    }
}

/**
 * The watcher is removed from the container picked at call time, so it must be the same instance
 * that addTitleTextWatcher registered.
 */
internal fun removeTitleTextWatcher(binding: BooklibraryuiDetailCoverHeaderBinding, textWatcher: TextWatcher) {
    if (isTitleAuthorAboveCover(binding.root)) {
        title(binding.booklibraryuiDetailTitleAuthorTopContainer).removeTextChangedListener(textWatcher)
    } else {
        title(binding.booklibraryuiDetailTitleAuthorBottomContainer).removeTextChangedListener(textWatcher)
    }
}

/**
 * Read from resources on each call, so the resource qualifiers for the current configuration
 * decide the placement.
 */
private fun isTitleAuthorAboveCover(view: View): Boolean =
        view.context.resources.getBoolean(R.bool.booklibraryui_detail_title_author_above_cover)

/**
 * The lookup is scoped to the given container, so the top and bottom copies can share the same ids
 * without clashing.
 */
private fun title(view: View): EditText = view.findViewById(R.id.bookDetailsTitle)
private fun author(view: View): TextView = view.findViewById(R.id.bookDetailsAuthor)
