/*
 * Builds one row per audio item of a book inside a container and marks which row the player is
 * currently on. populateSongs clears and hides the container. It fills the container only when
 * dimensions, resources, an inflater and audio items are all present, and it keeps the inflated
 * bindings and the book guid. updateItemViews uses those to switch each row between its play and
 * playing indicators; it runs after population and on every playback state change. Taps on a row
 * or on its cover publish the track guid through didClickItem or didClickCover.
 */
package fi.selbenix.booklibraryui.controllers

import android.annotation.SuppressLint
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailMusicItemBinding
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.common.Guid
import fi.selbenix.common.IntSize
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

public class DetailSongListController : PlayerEventListener {
    /**
     * Guid of the book last populated. It is compared with the player's guid so that rows only
     * show as playing for the book the player has loaded.
     */
    private var guid: Guid? = null

    private val didClickCoverSubject = PublishSubject.create<Guid>()
    private val didClickItemSubject = PublishSubject.create<Guid>()

    public val didClickCover: Observable<Guid> = didClickCoverSubject
    public val didClickItem: Observable<Guid> = didClickItemSubject

    /**
     * Bindings in item order, so a list index is compared directly with the player's current TOC
     * entry index.
     */
    private var itemViews: List<BooklibraryuiDetailMusicItemBinding> = listOf()

    @SuppressLint("InflateParams")
    public fun populateSongs(
        container: ViewGroup,
        book: BookMetadata,
        coverDimensions: IntSize?,
        resources: Resources?,
        layoutInflater: LayoutInflater?,
        audiobookPlayer: AudiobookPlayer?,
        coverInfoProvider: CoverInfoProvider?
    ) {
        container.removeAllViews()
        // Hidden first, so any early return below leaves an empty container that is gone.
        container.visibility = View.GONE

        if (coverDimensions == null || resources == null || layoutInflater == null) {
            return
        }

        val items = book.audioItems
        if (items.isNullOrEmpty()) {
            return
        }

        container.visibility = View.VISIBLE
        guid = book.guid

        val thumbSize = resources.getDimensionPixelSize(R.dimen.booklibraryui_detail_music_cover_size)

        itemViews = items.mapIndexed { i, item ->
            val view = BooklibraryuiDetailMusicItemBinding.inflate(layoutInflater, null, false)

            // Only the first row draws the top divider.
            view.booklibraryuiDetailMusicItemTopDivider.visibility = if (i == 0) View.VISIBLE else View.GONE

            val trackGuid = item.guid

            // Per-track covers are used only for playlists, and only when the track has a guid and
            // a provider is given. In every other case the book cover URL is used.
            val url = if (book.kind == MediaKind.PLAYLIST && trackGuid != null && coverInfoProvider != null) {
                coverInfoProvider.coverInfoForTrack(trackGuid).url
            } else {
                null
            }

            CoverImageLoading.loadCover(
                url ?: book.coverUrl,
                view.booklibraryuiDetailMusicItemCover,
                coverDimensions.width,
                coverDimensions.height,
                thumbSize,
                thumbSize
            )

            // The row number is 1-based, so the third item is shown as 3.
            view.booklibraryuiDetailMusicItemTitle.text = resources.getString(R.string.booklibraryui_detail_song_item_title, i + 1, item.title)
            view.booklibraryuiDetailMusicItemArtist.text = item.artist

            // Items without a track guid get no click listeners, so tapping them publishes
            // nothing.
            trackGuid?.also {
                view.root.setOnClickListener {
                    didClickItemSubject.onNext(trackGuid)
                }
                view.booklibraryuiDetailMusicItemCoverContainer.setOnClickListener {
                    didClickCoverSubject.onNext(trackGuid)
                }
            }

            view
        }

        itemViews.forEach {
            container.addView(it.root)
        }

        updateItemViews(audiobookPlayer)
    }

    private fun updateItemViews(audiobookPlayer: AudiobookPlayer?) {
        if (itemViews.isEmpty()) {
            return
        }

        // Falls back to -1 when there is no player, so no row index matches.
        val currentIndex = audiobookPlayer?.currentTocEntryIndex ?: -1

        itemViews.forEachIndexed { i, view ->
            if (i == currentIndex && audiobookPlayer?.guid == guid) {
                if (audiobookPlayer?.isPlaying() == true) {
                    view.booklibraryuiDetailMusicItemPlay.visibility = View.GONE
                    view.booklibraryuiDetailMusicItemPlaying.visibility = View.VISIBLE
                } else {
                    view.booklibraryuiDetailMusicItemPlay.visibility = View.VISIBLE
                    view.booklibraryuiDetailMusicItemPlaying.visibility = View.GONE
                }
            } else {
                view.booklibraryuiDetailMusicItemPlay.visibility = View.VISIBLE
                view.booklibraryuiDetailMusicItemPlaying.visibility = View.GONE
            }
        }
    }

    // PlayerEventListener overrides

    override fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: PlayerEventListener.State) {
        updateItemViews(audiobookPlayer)
    }
}
