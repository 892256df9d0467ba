/*
 * Renders a playlist view model as one header row (cover, editable title, listen, download and
 * delete-playlist buttons) followed by track rows, and turns taps into Listener callbacks.
 * getItemViewType reports each item's type ordinal, onCreateViewHolder turns that ordinal back
 * into a header or track binding, and onBindViewHolder fills it. Binding reads viewModel.state,
 * either None or Editing, to choose which controls show and which click and touch handlers are
 * attached. The adapter is itself the TextWatcher for the header title and is registered only
 * while editing, so typed titles reach the listener through afterTextChanged.
 */
package fi.selbenix.booklibraryui.adapters

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailMusicItemBinding
import fi.selbenix.booklibraryui.extensions.setTintColorFromResource
import fi.selbenix.booklibraryui.fragments.addTitleTextWatcher
import fi.selbenix.booklibraryui.fragments.inflateTitleAuthorView
import fi.selbenix.booklibraryui.fragments.removeTitleTextWatcher
import fi.selbenix.booklibraryui.fragments.setTitleAuthorStrings
import fi.selbenix.booklibraryui.fragments.setTitleEditable
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.viewmodel.DownloadState
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModel
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModelItem
import fi.selbenix.common.extensions.ifNotNullOrBlank

/**
 * Keeps no copy of the items: count, type and bind all read viewModel when they are called, so
 * changes to it appear only after the RecyclerView is told to rebind, for example with
 * notifyDataSetChanged.
 */
internal class PlaylistAdapter(
    private val inflater: LayoutInflater,
    var listener: Listener?
) : RecyclerView.Adapter<PlaylistViewHolder>(), TextWatcher {
    /**
     * Every call goes through listener?, so while listener is null all taps, drags and title edits
     * are dropped.
     */
    interface Listener {
        fun onDidStartDrag(viewHolder: PlaylistViewHolder)
        fun onDidClickCover(item: PlaylistViewModelItem)
        fun onDidClickItem(item: PlaylistViewModelItem)
        fun onDidDeleteItem(item: PlaylistViewModelItem)
        fun onDidClickListenButton(item: PlaylistViewModelItem)
        fun onDidClickDeletePlaylist()
        fun onDidClickDownloadPlaylist()
        fun onDidEditTitle(title: String)
    }

    /**
     * A null view model makes the list empty: getItemCount returns 0 and onBindViewHolder returns
     * at once.
     */
    var viewModel: PlaylistViewModel? = null

    /**
     * Resolved once from the inflater's context when the adapter is built; the big width bounds
     * the header cover and the small size bounds each track cover.
     */
    private val bigCoverWidth = inflater.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_detail_cover_width)
    private val smallCoverSize = inflater.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_detail_music_cover_size)
    private val trackItemPadding = inflater.context.resources.getDimensionPixelSize(R.dimen.audiobooksSmallPadding)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        // viewType must be an ordinal produced by getItemViewType, so the order of
        // PlaylistViewModelItem.Type is what links the two methods.
        val type = enumValues<PlaylistViewModelItem.Type>()[viewType]
        return when (type) {
            PlaylistViewModelItem.Type.HEADER -> {
                val binding = BooklibraryuiDetailCoverHeaderBinding.inflate(this.inflater, parent, false)
                // The title/author view is inflated into the header once, here, so each bind only
                // updates its strings and editability.
                inflateTitleAuthorView(inflater, binding)
                PlaylistViewHolder.Header(binding = binding)
            }
            PlaylistViewModelItem.Type.TRACK -> {
                val binding = BooklibraryuiDetailMusicItemBinding.inflate(this.inflater, parent, false)
                // Horizontal padding only; the top and bottom padding are set to zero.
                binding.root.setPadding(trackItemPadding, 0, trackItemPadding, 0)
                PlaylistViewHolder.Track(binding = binding)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        // getItemCount already returns 0 without a view model, so this only matters if viewModel
        // is cleared between counting and binding.
        val viewModel = this.viewModel ?: return
        val item = viewModel.items[position]
        when (item) {
            is PlaylistViewModelItem.Header -> {
                // The cast holds because getItemViewType gives Header items the HEADER type; a
                // mismatch would throw ClassCastException.
                holder as PlaylistViewHolder.Header
                // The size comes from the target width and the image's own width and height, and
                // the view's layout params are set to it before loading, so the view and the load
                // request use the same dimensions.
                val size = CoverImageLoading.coverDimensions(bigCoverWidth,
                    item.coverInfo.width,
                    item.coverInfo.height
                )
                holder.binding.bookDetailsCover.layoutParams.width = size.width
                holder.binding.bookDetailsCover.layoutParams.height = size.height
                val url = item.coverInfo.url
                CoverImageLoading.loadCover(url, holder.binding.bookDetailsCover, size.width, size.height)

                // The title goes through ifNotNullOrBlank, and the new-playlist string is passed
                // as the placeholder for when no title results.
                setTitleAuthorStrings(holder.binding, mainTitle = item.title.ifNotNullOrBlank(),
                    subTitle = null,
                    mainTitlePlaceholder = holder.binding.root.context.getString(R.string.booklibraryui_new_playlist)
                )
                val titleEditable = viewModel.state is PlaylistViewModel.State.Editing
                setTitleEditable(holder.binding, titleEditable)
                // Removing before adding keeps a recycled header from holding this adapter as a
                // watcher twice; outside editing it is only removed, so title changes no longer
                // reach onDidEditTitle.
                if (viewModel.state is PlaylistViewModel.State.Editing) {
                    removeTitleTextWatcher(holder.binding, this)
                    addTitleTextWatcher(holder.binding, this)
                } else {
                    removeTitleTextWatcher(holder.binding, this)
                }

                run {
                    holder.binding.bookDetailsListenButton.visibility = View.VISIBLE
                    // The button stays visible in both states, but only None attaches a handler;
                    // Editing clears it with null.
                    holder.binding.bookDetailsListenButton.setOnClickListener(
                        when (viewModel.state) {
                            is PlaylistViewModel.State.None -> View.OnClickListener { this.listener?.onDidClickListenButton(item) }
                            is PlaylistViewModel.State.Editing -> null
                        }
                    )
                }

                run {
                    holder.binding.booklibraryuiDetailSecondaryDownloadButton.visibility = View.VISIBLE
                    holder.binding.booklibraryuiDetailSecondaryDownloadButton.setOnClickListener(
                        if (viewModel.state is PlaylistViewModel.State.None && item.downloadState !is DownloadState.Downloaded) {
                            View.OnClickListener { this.listener?.onDidClickDownloadPlaylist() }
                        } else {
                            null
                        }
                    )
                    // NotDownloaded sets neither flag, Downloading sets activated and shows the
                    // progress bar at downloadState.progress, and Downloaded sets selected;
                    // INVISIBLE rather than GONE keeps the bar's space.
                    when (val downloadState = item.downloadState) {
                        is DownloadState.NotDownloaded -> {
                            holder.binding.booklibraryuiDetailSecondaryProgress.visibility = View.INVISIBLE
                            holder.binding.booklibraryuiDetailSecondaryDownloadButton.isSelected = false
                            holder.binding.booklibraryuiDetailSecondaryDownloadButton.isActivated = false
                            holder.binding.booklibraryuiDetailSecondaryDownloadButtonLabel.text =
                                holder.binding.root.context.getString(R.string.booklibraryui_detail_secondary_download_unselected)
                        }
                        is DownloadState.Downloading -> {
                            holder.binding.booklibraryuiDetailSecondaryProgress.visibility = View.VISIBLE
                            holder.binding.booklibraryuiDetailSecondaryProgress.progress = downloadState.progress
                            holder.binding.booklibraryuiDetailSecondaryDownloadButton.isSelected = false
                            holder.binding.booklibraryuiDetailSecondaryDownloadButton.isActivated = true
                            holder.binding.booklibraryuiDetailSecondaryDownloadButtonLabel.text =
                                holder.binding.root.context.getString(R.string.booklibraryui_detail_secondary_cancel_download)
                        }
                        is DownloadState.Downloaded -> {
                            holder.binding.booklibraryuiDetailSecondaryProgress.visibility = View.INVISIBLE
                            holder.binding.booklibraryuiDetailSecondaryDownloadButton.isSelected = true
                            holder.binding.booklibraryuiDetailSecondaryDownloadButton.isActivated = false
                            holder.binding.booklibraryuiDetailSecondaryDownloadButtonLabel.text =
                                holder.binding.root.context.getString(R.string.booklibraryui_detail_secondary_download_selected)
                        }
                    }
                }

                run {
                    // With duplicate parent state off, the image keeps its own selected flag
                    // instead of copying the parent's; it is forced selected with the unselected
                    // tint while the background is unselected.
                    holder.binding.booklibraryuiDetailSecondaryReadingListButtonImage.isDuplicateParentStateEnabled = false
                    holder.binding.booklibraryuiDetailSecondaryReadingListButtonImage.isSelected = true
                    holder.binding.booklibraryuiDetailSecondaryReadingListButtonImage.setTintColorFromResource(R.color.booklibraryuiSecondaryButtonTintUnselected)
                    holder.binding.booklibraryuiDetailSecondaryReadingListButtonBackground.isSelected = false
                    holder.binding.booklibraryuiDetailSecondaryReadingListButtonLabel.text =
                        holder.binding.root.context.getString(R.string.booklibraryui_detail_secondary_reading_list_selected)
                    // The delete-playlist handler is attached in both None and Editing.
                    holder.binding.booklibraryuiDetailSecondaryReadingListButton.setOnClickListener {
                        this.listener?.onDidClickDeletePlaylist()
                    }
                }
            }
            is PlaylistViewModelItem.Track -> {
                holder as PlaylistViewHolder.Track
                holder.binding.booklibraryuiDetailMusicItemTitle.text = item.title
                holder.binding.booklibraryuiDetailMusicItemArtist.text = item.artist
                // Only the row with index 0 shows the top divider, so the list gets a single line
                // above its first track.
                holder.binding.booklibraryuiDetailMusicItemTopDivider.visibility = if (item.index == 0) { View.VISIBLE } else { View.GONE }
                kotlin.run {
                    // Unlike the header, the view's layout params are left alone; the size is used
                    // only for the load request.
                    val size = CoverImageLoading.coverDimensions(smallCoverSize,
                        item.coverInfo.width,
                        item.coverInfo.height
                    )
                    val url = item.coverInfo.url
                    CoverImageLoading.loadCover(url, holder.binding.booklibraryuiDetailMusicItemCover, size.width, size.height)
                }
                // Any state other than None shows the drag handle and remove button; the caret
                // becomes INVISIBLE rather than GONE, so it keeps its slot.
                if (viewModel.state is PlaylistViewModel.State.None) {
                    holder.binding.booklibraryuiDetailMusicItemDragHandle.visibility = View.GONE
                    holder.binding.booklibraryuiDetailMusicItemRemove.visibility = View.GONE
                    holder.binding.booklibraryuiDetailMusicItemCaret.visibility = View.VISIBLE
                } else {
                    holder.binding.booklibraryuiDetailMusicItemDragHandle.visibility = View.VISIBLE
                    holder.binding.booklibraryuiDetailMusicItemRemove.visibility = View.VISIBLE
                    holder.binding.booklibraryuiDetailMusicItemCaret.visibility = View.INVISIBLE
                }
                // Editing hides both play indicators; otherwise item.isPlaying picks which of the
                // two shows.
                if (viewModel.state is PlaylistViewModel.State.Editing) {
                    holder.binding.booklibraryuiDetailMusicItemPlay.visibility = View.GONE
                    holder.binding.booklibraryuiDetailMusicItemPlaying.visibility = View.GONE
                } else if (item.isPlaying) {
                    holder.binding.booklibraryuiDetailMusicItemPlay.visibility = View.GONE
                    holder.binding.booklibraryuiDetailMusicItemPlaying.visibility = View.VISIBLE
                } else {
                    holder.binding.booklibraryuiDetailMusicItemPlay.visibility = View.VISIBLE
                    holder.binding.booklibraryuiDetailMusicItemPlaying.visibility = View.GONE
                }
                // Each branch sets or clears every handler because holders are recycled, so a row
                // never keeps a handler bound to an earlier item or state.
                when (viewModel.state) {
                    is PlaylistViewModel.State.None -> {
                        holder.binding.booklibraryuiDetailMusicItemDragHandle.setOnTouchListener(null)
                        holder.binding.root.setOnClickListener { this.listener?.onDidClickItem(item = item) }
                        holder.binding.booklibraryuiDetailMusicItemRemove.setOnClickListener(null)
                        holder.binding.booklibraryuiDetailMusicItemCoverContainer.setOnClickListener { this.listener?.onDidClickCover(item = item) }
                    }
                    is PlaylistViewModel.State.Editing -> {
                        // The drag starts on ACTION_DOWN, and returning true consumes every event
                        // on the handle.
                        holder.binding.booklibraryuiDetailMusicItemDragHandle.setOnTouchListener { _, motionEvent ->
                            if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                                this.listener?.onDidStartDrag(holder)
                            }
                            true
                        }
                        holder.binding.root.setOnClickListener(null)
                        holder.binding.booklibraryuiDetailMusicItemRemove.setOnClickListener { this.listener?.onDidDeleteItem(item = item) }
                        holder.binding.booklibraryuiDetailMusicItemCoverContainer.setOnClickListener(null)
                    }
                }
            }
        }
    }

    /**
     * Uses safe calls on items, unlike onBindViewHolder, and returns -1 when the view model or the
     * item is absent.
     */
    override fun getItemViewType(position: Int): Int {
        val viewModel = this.viewModel ?: return -1
        return viewModel.items?.get(position)?.type?.ordinal ?: -1
    }

    /**
     * Returns 0 when there is no view model or no item list.
     */
    override fun getItemCount(): Int {
        val viewModel = this.viewModel ?: return 0
        return viewModel.items?.count() ?: 0
    }

    // MARK: - TextWatcher

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    /**
     * Both earlier TextWatcher hooks are empty; only the text after the change is reported.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

    /**
     * Each change sends the whole current title, not just the changed part; a null Editable is
     * sent as an empty string.
     */
    override fun afterTextChanged(s: Editable?) {
        val string = s?.toString().orEmpty()
        this.listener?.onDidEditTitle(string)
    }
}
