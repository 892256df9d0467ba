package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import fi.selbenix.booklibraryui.R

/** The views of one table of contents row. */
internal class TocEntryViewHolder(
    val view: View,
    val title: TextView,
    val duration: TextView,
    val icon: ImageView,
    val progressBar: ProgressBar,
    val divider: View,
    val progressBarContainer: View
)

/** One table of contents row: a track (selected, playable or not) or the total duration footer. */
internal data class TocEntryViewModel(
    val type: Type,
    val title: String,
    val duration: String?,
    val tocEntry: TocEntry?
) {
    /** Only playable track rows react to taps. */
    val isClickable: Boolean get() = type == Type.SELECTED || type == Type.UNSELECTED

    enum class Type {
        SELECTED,
        UNSELECTED,
        NOT_PLAYABLE,
        TOTAL_DURATION
    }

    companion object {
        fun fromTocEntry(context: Context, tocEntry: TocEntry, index: Int, isSelected: Boolean): TocEntryViewModel {
            val type = when {
                isSelected -> Type.SELECTED
                else -> Type.UNSELECTED
            }
            val title = tocEntry.title ?: context.getString(R.string.booklibraryui_detail_song_item_title, index + 1, "").trim()
            return TocEntryViewModel(type, title, DurationFormatter.formatSeconds(tocEntry.duration), tocEntry)
        }

        fun totalDuration(totalSeconds: Int): TocEntryViewModel =
            TocEntryViewModel(Type.TOTAL_DURATION, "", DurationFormatter.formatSeconds(totalSeconds), null)
    }
}
