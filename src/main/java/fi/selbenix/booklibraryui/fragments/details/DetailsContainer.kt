/*
 * Builds the book-details list inside a container from book metadata and an optional track. It
 * first collects label/value pairs, drops the ones with no value, then groups them into rows: two
 * per row unless the mode is SINGLE. Each row inflates one detail item view, and the right half is
 * hidden when the row has only one entry. The container is cleared on every call, so calling it
 * again replaces the earlier rows.
 */
package fi.selbenix.booklibraryui.fragments.details

import android.annotation.SuppressLint
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.DurationFormatter
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookDetailItemBinding
import fi.selbenix.booklibraryui.extensions.formatDuration
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.common.Guid

@SuppressLint("InflateParams")
internal fun populateDetails(
    detailsContainer: ViewGroup,
    book: BookMetadata,
    trackGuid: Guid?,
    mode: DetailListMode
) {
    // This runs before the early returns, so a call that ends early still leaves the container
    // empty.
    detailsContainer.removeAllViews()

    val context = detailsContainer.context ?: return

    val items = listOf(
        context.getString(R.string.booklibraryui_publisher) to book.publisherName,
        context.getString(R.string.booklibraryui_language) to book.extraMetadata?.language,
        context.getString(R.string.booklibraryui_page_count) to book.extraMetadata?.pageCount,
        context.getString(R.string.booklibraryui_published_year) to (book.publicationDate?.let { DateFormat.getDateFormat(context).format(it) }
            ?: book.extraMetadata?.publishedYear),
        context.getString(R.string.booklibraryui_category) to book.extraMetadata?.category,
        context.getString(R.string.booklibraryui_audiobook_narrator) to book.extraMetadata?.audiobookNarrator,
        context.getString(R.string.booklibraryui_audiobook_length) to if (trackGuid != null) {
            DurationFormatter.formatDuration(context, book.audioItems?.firstOrNull { it.guid == trackGuid }?.duration)
        } else {
            DurationFormatter.formatDuration(context, book.audioDuration)
        },
        context.getString(R.string.booklibraryui_track_composed_by) to book.audioItems?.firstOrNull { it.guid == trackGuid }?.composedBy,
        context.getString(R.string.booklibraryui_track_lyrics_by) to book.audioItems?.firstOrNull { it.guid == trackGuid }?.lyricsBy,
        context.getString(R.string.booklibraryui_track_arranged_by) to book.audioItems?.firstOrNull { it.guid == trackGuid }?.arrangedBy,
    )
        .filterNot { it.second.isNullOrEmpty() }

    // Outside single mode, details are laid out two per row.
    val pairs = mutableListOf<Pair<Pair<String, String?>, Pair<String, String?>?>>()
    // Example: with detail entries A, B and C outside SINGLE mode, this builds the rows (A,B) and
    // (C,null); in SINGLE mode it builds (A,null), (B,null) and (C,null).
    for (item in items) {
        val lastOrNull = pairs.lastOrNull()
        // A new entry goes into the right slot only when the previous row still has an empty right
        // slot.
        if (lastOrNull != null && lastOrNull.second == null && mode != DetailListMode.SINGLE) {
            pairs[pairs.size - 1] = lastOrNull.let { (left, _) -> left to item }
        } else {
            pairs.add(item to null)
        }
    }

    val inflater = LayoutInflater.from(context) ?: return

    for (pair in pairs) {
        // The view is inflated without a parent, which the InflateParams suppression on this
        // function covers.
        val view = BooklibraryuiBookDetailItemBinding.inflate(inflater)
        view.bookDetailLeftTitle.text = pair.first.first
        view.bookDetailLeftDescription.text = pair.first.second
        val right = pair.second
        if (right != null) {
            view.bookDetailRightTitle.text = right.first
            view.bookDetailRightDescription.text = right.second
        } else {
            view.bookDetailContainerRight.visibility = View.GONE
        }
        detailsContainer.addView(view.root)
    }
}
