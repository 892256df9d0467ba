/*
 * Renders the rows of an audiobook table of contents, coloring and marking each row by its
 * view-model type, and shows a progress bar on the selected row while it receives playback
 * updates. setViewItems supplies the rows and updateProgress stores the latest playback state and
 * entry. Both call notifyDataSetChanged, so getView runs again and reads that shared state.
 * getView reuses row views through a holder kept in each view's tag. When a progress bar is shown
 * during playback, updateProgressBarIfNeeded starts a ValueAnimator that moves the bar toward the
 * end of the entry. Starting a new animator cancels the previous one.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.animation.ValueAnimator
import android.graphics.Color
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.BaseAdapter
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.AudiobooksTocEntryBinding

internal class TocViewAdapter(private val layoutInflater: LayoutInflater) : BaseAdapter() {

    /**
     * Text colors are resolved once at construction, while the selected-row background color is
     * looked up again on every bind.
     */
    private val colorSelected = layoutInflater.context.resources.getColor(R.color.audiobooksTocEntrySelected)
    private val colorUnselected = layoutInflater.context.resources.getColor(R.color.audiobooksTocEntryUnselected)
    private val colorNotPlayable = layoutInflater.context.resources.getColor(R.color.audiobooksTocEntryNotPlayable)

    /**
     * One animator is shared by all rows, so at most one progress bar animates at a time.
     */
    private var progressAnimator: ValueAnimator? = null
    /**
     * The state and the entry are always set together or cleared together by updateProgress.
     */
    private var latestProgressState: PlaybackStateCompat? = null
    private var latestProgressEntry: TocEntry? = null

    private var viewItems: List<TocEntryViewModel>? = null

    fun setViewItems(viewItems: List<TocEntryViewModel>?) {
        this.viewItems = viewItems
        notifyDataSetChanged()
    }

    fun updateProgress(state: PlaybackStateCompat?, tocEntry: TocEntry?) {
        // If either argument is null, both fields are cleared, so no row shows a progress bar on
        // the next bind.
        if (state == null || tocEntry == null) {
            latestProgressState = null
            latestProgressEntry = null
        } else {
            latestProgressState = state
            latestProgressEntry = tocEntry
        }
        notifyDataSetChanged()
    }

    override fun getView(i: Int, view: View?, parent: ViewGroup?): View {
        var viewToUse: View
        val tocEntryViewHolder: TocEntryViewHolder
        // A new row is inflated with attachToRoot false because the list view attaches it itself.
        // The holder goes into the tag so a recycled view skips the binding lookups.
        if (view == null) {
            val binding = AudiobooksTocEntryBinding.inflate(layoutInflater, parent, false)
            tocEntryViewHolder =
                TocEntryViewHolder(
                    binding.root,
                    binding.audiobooksTocEntryTitleLabel,
                    binding.audiobooksTocEntryDurationLabel,
                    binding.audiobooksTocEntryIcon,
                    binding.audiobooksTocEntryProgressBar,
                    binding.audiobooksTocEntryDivider,
                    binding.audiobooksTocEntryProgressBarContainer,
                )
            viewToUse = binding.root
            viewToUse.tag = tocEntryViewHolder
        } else {
            viewToUse = view
            // This cast requires that every view handed back was created by this adapter.
            tocEntryViewHolder = view.tag as TocEntryViewHolder
        }

        // A null list leaves the view unbound, but getCount reports 0 in that case, so rows are
        // not normally requested.
        viewItems?.get(i)?.let { tocEntryViewModel ->

            when (tocEntryViewModel.type) {
                // Every branch sets both text colors and the background, because a recycled row
                // may still carry another type's styling. TOTAL_DURATION is styled the same as
                // UNSELECTED.
                TocEntryViewModel.Type.SELECTED -> {
                    tocEntryViewHolder.title.setTextColor(colorSelected)
                    tocEntryViewHolder.duration.setTextColor(colorSelected)
                    tocEntryViewHolder.view.setBackgroundColor(
                        tocEntryViewHolder.view.resources.getColor(R.color.audiobooksTocEntrySelectedBackground),
                    )
                }

                TocEntryViewModel.Type.NOT_PLAYABLE -> {
                    tocEntryViewHolder.title.setTextColor(colorNotPlayable)
                    tocEntryViewHolder.duration.setTextColor(colorNotPlayable)
                    tocEntryViewHolder.view.setBackgroundColor(Color.TRANSPARENT)
                }

                TocEntryViewModel.Type.UNSELECTED -> {
                    tocEntryViewHolder.title.setTextColor(colorUnselected)
                    tocEntryViewHolder.duration.setTextColor(colorUnselected)
                    tocEntryViewHolder.view.setBackgroundColor(Color.TRANSPARENT)
                }

                TocEntryViewModel.Type.TOTAL_DURATION -> {
                    tocEntryViewHolder.title.setTextColor(colorUnselected)
                    tocEntryViewHolder.duration.setTextColor(colorUnselected)
                    tocEntryViewHolder.view.setBackgroundColor(Color.TRANSPARENT)
                }

                else -> {}
            }

            // Icons depend on a boolean resource, so a configuration can hide them entirely.
            if (layoutInflater.context.resources.getBoolean(R.bool.audiobooks_use_icons_in_toc)) {
                setIcon(tocEntryViewHolder, tocEntryViewModel.type)
            } else {
                tocEntryViewHolder.icon.visibility = View.GONE
            }

            updateProgressBarIfNeeded(tocEntryViewModel, tocEntryViewHolder)

            tocEntryViewHolder.title.text = tocEntryViewModel.title

            // A null duration hides the label instead of leaving a recycled row's old text in
            // place.
            tocEntryViewModel.duration?.let {
                tocEntryViewHolder.duration.text = it
                tocEntryViewHolder.duration.visibility = View.VISIBLE
            } ?: run {
                tocEntryViewHolder.duration.visibility = View.GONE
            }
        }
        return viewToUse
    }

    private fun updateProgressBarIfNeeded(
        tocEntryViewModel: TocEntryViewModel,
        tocEntryViewHolder: TocEntryViewHolder,
    ) {
        // The bar appears only if the resource flag is on, the row is SELECTED, its entry equals
        // the latest progress entry, and a state is stored. In every other case the divider is
        // shown in its place.
        val shouldShowProgressBar = layoutInflater.context.resources.getBoolean(R.bool.audiobooks_show_progressbar_in_toc)
        if (shouldShowProgressBar) {
            val isSelected = tocEntryViewModel.type == TocEntryViewModel.Type.SELECTED
            val isReceivingProgress =
                tocEntryViewModel.tocEntry == latestProgressEntry && latestProgressState != null

            if (isSelected && isReceivingProgress) {
                tocEntryViewHolder.progressBarContainer.visibility = View.VISIBLE
                tocEntryViewHolder.divider.visibility = View.GONE
                // The duration is scaled by 1000 to match position, which PlaybackStateCompat
                // reports in milliseconds; for example, a duration of 90 gives a max of 90000.
                tocEntryViewHolder.progressBar.max = (latestProgressEntry?.duration ?: 0) * 1000
                // The static position is set first, so the bar is correct even when no animation
                // starts.
                tocEntryViewHolder.progressBar.progress =
                    latestProgressState?.position?.toInt() ?: 0
                animateProgress(
                    tocEntryViewHolder,
                    latestProgressState?.position?.toInt() ?: 0,
                )
            } else {
                tocEntryViewHolder.progressBarContainer.visibility = View.GONE
                tocEntryViewHolder.divider.visibility = View.VISIBLE
            }
        } else {
            tocEntryViewHolder.progressBarContainer.visibility = View.GONE
            tocEntryViewHolder.divider.visibility = View.VISIBLE
        }
    }

    /**
     * Without a list, the adapter reports no rows.
     */
    override fun getCount() = viewItems?.size ?: 0

    override fun getItemId(i: Int) = i.toLong()

    /**
     * A list must be set before calling this; the !! throws otherwise.
     */
    override fun getItem(i: Int): Any = viewItems?.get(i)!!

    // Only clickable entries are enabled rows
    override fun isEnabled(position: Int): Boolean = viewItems?.get(position)?.isClickable == true

    private fun animateProgress(
        tocEntryViewHolder: TocEntryViewHolder,
        progress: Int,
    ) {
        // The previous animator is cancelled first, so that it stops updating a bar once the list
        // is rebound.
        progressAnimator?.cancel()
        progressAnimator = null

        val playbackSpeed = latestProgressState?.playbackSpeed ?: 1f
        // This is the wall-clock milliseconds left at the current speed; for example, max 90000,
        // progress 30000 and speed 2 give 30000 ms.
        val timeRemaining = (tocEntryViewHolder.progressBar.max - progress) / playbackSpeed

        // An animator is created only while time remains and the state is STATE_PLAYING, so a
        // paused state leaves the bar at the position set above.
        if (timeRemaining > 0) {
            if (latestProgressState?.state == PlaybackStateCompat.STATE_PLAYING) {
                progressAnimator =
                    ValueAnimator
                        .ofInt(progress, tocEntryViewHolder.progressBar.max)
                        .setDuration(timeRemaining.toLong())
                        .apply {
                            // A linear interpolator makes the bar advance at a constant rate that
                            // matches real playback time.
                            interpolator = LinearInterpolator()
                            addUpdateListener {
                                tocEntryViewHolder.progressBar.progress = (it.animatedValue ?: 0) as Int
                            }
                        }
                progressAnimator?.start()
            }
        }
    }

    private fun setIcon(
        tocEntryViewHolder: TocEntryViewHolder,
        type: TocEntryViewModel.Type,
    ) {
        // The when covers each enum constant. TOTAL_DURATION maps to null, so the footer row never
        // shows an icon.
        val icon = when (type) {
            TocEntryViewModel.Type.SELECTED -> R.drawable.audiobooks_player_toc_entry_ic_selected
            TocEntryViewModel.Type.NOT_PLAYABLE -> R.drawable.audiobooks_player_toc_entry_ic_not_playable
            TocEntryViewModel.Type.UNSELECTED -> R.drawable.audiobooks_player_toc_entry_ic_unselected
            TocEntryViewModel.Type.TOTAL_DURATION -> null
        }

        if (icon != null) {
            tocEntryViewHolder.icon.visibility = View.VISIBLE
            tocEntryViewHolder.icon.setImageResource(icon)
        } else {
            tocEntryViewHolder.icon.visibility = View.GONE
        }
    }
}
