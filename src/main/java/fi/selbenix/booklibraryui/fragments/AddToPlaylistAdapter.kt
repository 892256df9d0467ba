/*
 * Lists the items of an AddToPlaylistViewModel, one row each, with a cover and a title. The
 * new-playlist item shows a fixed drawable, and existing playlists load their cover scaled from
 * the cover dimension resource. The owner assigns viewModel and then calls notifyDataSetChanged,
 * and the adapter reads items by position on demand. Clicks reach the listener only while the view
 * model state is NONE. During WAITING, rows are bound with no click listener. Ids are stable: a
 * constant for the new-playlist row and a guid hash for existing playlists.
 */
package fi.selbenix.booklibraryui.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiAddToPlaylistItemBinding
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.viewmodel.AddToPlaylistViewModel

internal class AddToPlaylistAdapter(
    inflater: LayoutInflater,
    listener: Listener,
) : RecyclerView.Adapter<AddToPlaylistViewHolder>() {
    interface Listener {
        fun onDidClickItem(item: AddToPlaylistViewModel.Item)
    }

    private val inflater: LayoutInflater = inflater
    private val listener: Listener = listener

    /**
     * While this is null the count is 0, binding does nothing and every id is NO_ID.
     */
    var viewModel: AddToPlaylistViewModel? = null

    /**
     * Read once at construction and used as the target size for every cover.
     */
    private val coverSize = inflater.context.resources.getDimensionPixelSize(
        R.dimen.booklibraryui_detail_music_cover_size
    )

    init {
        // Stable ids rely on getItemId giving the same id to the same item across view model
        // swaps.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddToPlaylistViewHolder {
        val binding = BooklibraryuiAddToPlaylistItemBinding.inflate(inflater, parent, false)
        return AddToPlaylistViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AddToPlaylistViewHolder, position: Int) {
        val viewModel = viewModel ?: return
        // For a position past the list end, binding returns early and the holder keeps its
        // previous content.
        val item = viewModel.items.getOrNull(position) ?: return

        when (item) {
            is AddToPlaylistViewModel.Item.NewPlaylist -> {
                holder.binding.booklibraryuiAddToPlaylistItemCover
                    .setImageResource(R.drawable.booklibraryui_new_playlist_cover)
            }
            is AddToPlaylistViewModel.Item.ExistingPlaylist -> {
                // The displayed size is derived from the target size and the image's own width and
                // height.
                val coverDimensions = CoverImageLoading.coverDimensions(
                    coverSize,
                    item.coverInfo.width,
                    item.coverInfo.height,
                )
                CoverImageLoading.loadCover(
                    item.coverInfo.url,
                    holder.binding.booklibraryuiAddToPlaylistItemCover,
                    coverDimensions.width,
                    coverDimensions.height,
                )
            }
        }

        // Rebinding under WAITING sets the listener to null, which removes any click handler left
        // from an earlier bind.
        holder.binding.root.setOnClickListener(
            when (viewModel.state) {
                AddToPlaylistViewModel.State.NONE -> View.OnClickListener {
                        listener.onDidClickItem(item)
                    }
                AddToPlaylistViewModel.State.WAITING -> null
            }
        )

        holder.binding.booklibraryuiAddToPlaylistItemTitle.text = item.title
    }

    override fun getItemId(position: Int): Long {
        return when (val item = viewModel?.items?.getOrNull(position)) {
            is AddToPlaylistViewModel.Item.NewPlaylist -> {
                // This is a fixed id for the single new-playlist row.
                1L
            }
            is AddToPlaylistViewModel.Item.ExistingPlaylist -> {
                item.guid.hashCode().toLong()
            }
            null -> {
                // NO_ID is used when there is no view model or the position is out of range.
                RecyclerView.NO_ID
            }
        }
    }

    override fun getItemCount(): Int {
        return viewModel?.items?.size ?: 0
    }
}
