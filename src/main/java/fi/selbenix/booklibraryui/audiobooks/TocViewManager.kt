/*
 * Connects the audiobook player's table-of-contents drawer to a TocViewAdapter. It builds row view
 * models from the current Toc and the selected entry, forwards playback progress to the adapter,
 * and fills an optional header with total progress and remaining time. setToc and selectEntry
 * store their state and then rebuild every row through updateView. Clicking a clickable row calls
 * the listener, selects that entry and closes the drawer. The drawer stays locked closed while
 * shut and becomes swipeable only after it opens.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.ActivityAudiobookPlayerBinding

internal class TocViewManager(private val binding: ActivityAudiobookPlayerBinding, listener: (entry: TocEntry) -> Unit) {

    private val tocDrawer = binding.audiobooksTocDrawer
    private val drawerLayout = binding.audiobooksDrawerLayout
    private val tocView = binding.audiobooksTocView
    private val tocHeader = binding.audiobooksTocHeader
    private val tocHeaderProgress = binding.audiobooksTocHeaderProgress
    private val tocHeaderRemaining = binding.audiobooksTocHeaderRemaining

    private val adapter: TocViewAdapter
    private var selectedEntry: TocEntry? = null
    private var toc: Toc? = null

    /**
     * Both flags are read once in init from boolean resources and stay fixed afterwards.
     */
    private val showTotalDurationFooter: Boolean
    private val showProgressHeader: Boolean

    /**
     * The drawer unlocks when it opens so it can be swiped shut, and locks closed when it closes
     * so an edge swipe cannot open it.
     */
    private val drawerListener =
        object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(
                drawerView: View,
                slideOffset: Float,
            ) {
            }

            override fun onDrawerClosed(drawerView: View) {
                setAllowSwipe(false)
            }

            override fun onDrawerOpened(drawerView: View) {
                setAllowSwipe(true)
            }
        }

    init {
        val layoutInflater = LayoutInflater.from(tocView.context)
        adapter = TocViewAdapter(layoutInflater)
        showTotalDurationFooter = tocView.resources.getBoolean(R.bool.audiobooks_show_total_duration_footer)
        showProgressHeader = tocView.resources.getBoolean(R.bool.audiobooks_show_progress_header)

        tocView.adapter = adapter
        // The row position indexes toc.entries directly. A position past the last entry, such as
        // the total-duration footer, yields null from getOrNull, and the click is ignored.
        tocView.setOnItemClickListener { _, _, i, _ ->
            val tocEntry = toc?.entries?.getOrNull(i)
            (adapter.getItem(i) as TocEntryViewModel).let { tocEntryViewModel ->
                if (tocEntryViewModel.isClickable) {
                    if (tocEntry == null) return@setOnItemClickListener
                    listener(tocEntry)
                    selectEntry(tocEntry)
                    closeDrawer()
                }
            }
        }

        // Swiping is only allowed while the drawer is open
        drawerLayout.addDrawerListener(drawerListener)
        // The drawer starts locked, because the listener only reacts to later open and close
        // events.
        setAllowSwipe(false)

        if (showProgressHeader) {
            tocHeader.visibility = View.VISIBLE
        } else {
            tocHeader.visibility = View.GONE
        }
    }

    fun setToc(toc: Toc) {
        this.toc = toc
        updateView()
    }

    fun isDrawerOpen() = drawerLayout.isDrawerOpen(tocDrawer)

    /**
     * An entry is selected only if some row's entry matches it by isSameEntry, so an unmatched
     * entry keeps the previous selection. A null entry clears the selection.
     */
    fun openDrawer(selectedEntry: TocEntry?) {
        if (selectedEntry != null) {
            for (i in 0 until adapter.count) {
                if (selectedEntry.isSameEntry((adapter.getItem(i) as TocEntryViewModel).tocEntry)) {
                    selectEntry(selectedEntry)
                    break
                }
            }
        } else {
            selectEntry(null)
        }
        if (!drawerLayout.isDrawerOpen(tocDrawer)) {
            drawerLayout.openDrawer(tocDrawer)
        }
    }

    fun selectEntry(entry: TocEntry?) {
        selectedEntry = entry
        updateView()
        // The list moves to the entry's index, or to the top when the selection is cleared.
        tocView.setSelection(entry?.index ?: 0)
    }

    fun updateProgress(state: PlaybackStateCompat?, tocEntry: TocEntry?) {
        adapter.updateProgress(state, tocEntry)
    }

    /**
     * Both arguments are seconds passed to DurationFormatter. Nothing is written when the header
     * is hidden.
     */
    fun updateProgressHeader(totalProgress: Int, totalRemainingDuration: Int) {
        if (showProgressHeader) {
            tocHeaderProgress.text = DurationFormatter.formatSeconds(totalProgress)

            val context = tocDrawer.context
            // The remaining time is formatted without seconds, using the localized hour and minute
            // separators.
            val remainingTime = DurationFormatter.formatSeconds(
                totalRemainingDuration,
                context.getString(R.string.audiobooksTotalTimeRemainingHoursSeparator),
                context.getString(R.string.audiobooksTotalTimeRemainingMinutesSeparator),
                showSeconds = false,
            )
            tocHeaderRemaining.text = context.getString(R.string.audiobooksTotalTimeRemaining, remainingTime)
        }
    }

    fun closeDrawer() {
        if (drawerLayout.isDrawerOpen(tocDrawer)) {
            drawerLayout.closeDrawer(tocDrawer)
        }
    }

    private fun setAllowSwipe(allowSwipe: Boolean) {
        if (allowSwipe) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    private fun updateView() {
        // The whole row list is rebuilt on every call, and each entry's position in toc.entries is
        // passed as its index. With no Toc, the items are null and the adapter shows no rows.
        var items = toc?.entries?.mapIndexed { index, tocEntry ->
            val isSelected = tocEntry.isSameEntry(selectedEntry)
            TocEntryViewModel.fromTocEntry(drawerLayout.context, tocEntry, index, isSelected)
        }?.toMutableList()
        if (showTotalDurationFooter) {
            val totalDuration = toc?.entries?.sumOf { it.duration } ?: 0
            // The footer is added only for a positive total; for example, entry durations of 120
            // and 300 add a footer of 420.
            if (totalDuration > 0) {
                items?.add(TocEntryViewModel.totalDuration(totalDuration))
            }
        }
        adapter.setViewItems(items)
    }
}
