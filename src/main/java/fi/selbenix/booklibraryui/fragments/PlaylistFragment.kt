/*
 * Shows one playlist as a reorderable list and lets the user rename it, reorder or remove tracks,
 * save or delete it, download it and start playback. The `playlist` getter picks the working copy
 * first, then the unsaved tentative playlist, then the stored one. `buildViewModel` combines that
 * playlist with the library, cover info, player, download state and the editing `state`.
 * `updateViews` redraws only when the resulting view model differs from the last one. All changes
 * stay in `editedPlaylist` until `commitEdits` sends them to the store. Store updates, download
 * events and player events all lead back to `updateViews`, and the subscriptions kept in
 * `disposeBag` are cleared in `onDestroyView`.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.hasToken
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookLibraryHolder
import fi.selbenix.booklibraryui.ModalSpinner
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.adapters.PlaylistAdapter
import fi.selbenix.booklibraryui.adapters.PlaylistViewHolder
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentPlaylistBinding
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.playlists.DownloadStartResult
import fi.selbenix.booklibraryui.playlists.PlaylistDownloadManager
import fi.selbenix.booklibraryui.playlists.PlaylistEdit
import fi.selbenix.booklibraryui.playlists.PlaylistOpeningPolicy
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModel
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModelItem
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.tryCatch
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.CompatUtils
import fi.selbenix.rxjava.disposables.CompositeDisposable

class PlaylistFragment :
    ActionBarUpdatingFragment(),
    PlaylistAdapter.Listener,
    PlayerEventListener {
    /**
     * Unsaved playlist built in onCreate when the fragment is opened with a track to add; it is
     * cleared once a save succeeds.
     */
    private var tentativePlaylist: PlaylistResponse? = null
    /**
     * Working copy while editing; the `playlist` getter prefers it, and the delete and move
     * handlers do nothing while it is null.
     */
    private var editedPlaylist: PlaylistResponse? = null
    private val playlistStore = Provider.playlistStore
    private val coverInfoProvider = Provider.coverInfoProvider
    private val bookLibraryHolder = BookLibraryHolder
    private var binding: BooklibraryuiFragmentPlaylistBinding? = null
    private var listView: RecyclerView? = null
    private var listAdapter: PlaylistAdapter? = null
    private var viewModel: PlaylistViewModel? = null
    /**
     * Holds the store-update, download-event, save and delete subscriptions, so clearing it in
     * onDestroyView stops their callbacks from touching the released views.
     */
    private val disposeBag = CompositeDisposable()
    private var modalSpinner: ModalSpinner? = null
    private var downloadManager: PlaylistDownloadManager? = null
    /**
     * Allows vertical drags only, with swiping unused; long-press drag is off, so a drag begins
     * only through onDidStartDrag.
     */
    private val itemTouchHelper = ItemTouchHelper(object :
            ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Only rows whose view type equals the TRACK ordinal get movement flags; any other
                // row returns 0 and cannot be dragged.
                return if (viewHolder.itemViewType == PlaylistViewModelItem.Type.TRACK.ordinal) {
                    super.getMovementFlags(recyclerView, viewHolder)
                } else {
                    0
                }
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Delegates to onRecyclerViewItemMoved, which swaps the two tracks in the working
                // copy and decides whether the move is accepted.
                return onRecyclerViewItemMoved(viewHolder, target, recyclerView)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Swipe is not needed
            }

            override fun isLongPressDragEnabled(): Boolean {
                return false
            }
        })

    override val actionBarTitle: String? get() {
        // With a transparent action bar no title is shown, so null is returned even when a view
        // model exists.
        return if (hasTransparentActionBar) null else viewModel?.getTitle()
    }

    override val actionBarId: Int? get() {
        return R.id.booklibraryui_navigation_playlist
    }

    /**
     * Falls back to false when the fragment has no context, for example before it is attached.
     */
    private val hasTransparentActionBar: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_book_detail_view_transparent_action_bar)
            ?: false

    private val playlistGuid: Guid?
        get() {
            return arguments?.getParcelable(KEY_PLAYLIST_GUID)
        }
    private val newTrackGuid: Guid?
        get() {
            return arguments?.getParcelable(KEY_NEW_TRACK_GUID)
        }

    /**
     * True only for fragments built with create(track), whose arguments hold a track guid but no
     * playlist guid.
     */
    private val isNewPlaylist: Boolean
        get() {
            return playlistGuid == null && newTrackGuid != null
        }

    /**
     * Returns null when nothing is being edited, no tentative playlist exists, and either there is
     * no playlist guid or the store has no such playlist.
     */
    private val playlist: PlaylistResponse?
        get() {
            return editedPlaylist
                ?: tentativePlaylist
                ?: playlistStore.get()?.value?.playlist(playlistGuid ?: return null)
        }

    /**
     * Creates the manager lazily and caches it; creation needs both the store and a playlist guid,
     * so a new, unsaved playlist gets none. State changes redraw the views and errors show a
     * toast.
     */
    private fun downloadManager(): PlaylistDownloadManager? {
        val downloadManager = downloadManager
        if (downloadManager != null) {
            return downloadManager
        }
        return playlistStore.get()?.value?.let { store ->
            playlistGuid?.let { guid ->
                PlaylistDownloadManager(store, guid).also {
                    disposeBag.add(it.events.subscribeBy(
                        onNext = { event ->
                            when (event) {
                                PlaylistDownloadManager.Event.DownloadStateChanged -> {
                                    updateViews()
                                }

                                PlaylistDownloadManager.Event.DownloadError -> {
                                    downloadErrorToast()
                                }
                            }
                        }
                    ))
                }
            }
        }.also {
            // A null result is cached as well, but the non-null check above means creation is
            // retried on the next call.
            this@PlaylistFragment.downloadManager = it
        }
    }

    // region public methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A track guid in the arguments puts the fragment straight into editing. Example: stored
        // tracks [A, B] plus new track C give a tentative playlist [A, B, C]; for a new playlist
        // the tracks are [C] with an empty name.
        newTrackGuid?.let { newTrackGuid ->
            tentativePlaylist = if (isNewPlaylist) {
                PlaylistResponse.new(listOf(newTrackGuid), "")
            } else {
                // If the stored playlist cannot be found, the tentative playlist stays null and
                // editing starts from a null copy.
                playlist?.copy(tracks = playlist!!.tracks + newTrackGuid)
            }
            startEditing()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = BooklibraryuiFragmentPlaylistBinding.inflate(inflater, container, false)
        this.binding = binding

        listAdapter = PlaylistAdapter(inflater, this)

        listView = binding.booklibraryuiPlaylistRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
        }
        itemTouchHelper.attachToRecyclerView(listView)
        // The cast yields null when the parent is not a FrameLayout, and both margin assignments
        // are then skipped.
        val layoutParams = listView?.layoutParams as? FrameLayout.LayoutParams
        // Under a transparent bar the list starts at the very top; otherwise it is pushed down by
        // the action bar height.
        if (hasTransparentActionBar) {
            layoutParams?.topMargin = 0
            binding.booklibraryCustomActionBar.root.setBackgroundColor(Color.TRANSPARENT)
        } else {
            layoutParams?.topMargin = resources.getDimensionPixelSize(R.dimen.booklibraryui_action_bar_height)
        }

        // Registers for player events; the matching removal is in onDestroyView.
        bookLibraryHolder.bookLibrary?.addAudiobookPlayerEventListener(this)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.root?.findViewById<View>(R.id.booklibraryui_action_bar_playlist_edit_button)?.setOnClickListener {
            toggleEditing()
        }
        // Every store update triggers a redraw; the subscription is added to disposeBag.
        playlistStore.get()?.value?.let { store ->
            store.didUpdate.subscribeBy(
                onNext = {
                    updateViews()
                }
            )?.let {
                disposeBag.add(it)
            }
        }
        // First render; it also creates the download manager through buildViewModel.
        updateViews()
    }

    override fun onDestroyView() {
        // Clearing binding first makes the asynchronous callbacks that check `binding != null`
        // skip redrawing a destroyed view.
        binding = null
        bookLibraryHolder.bookLibrary?.removeAudiobookPlayerEventListener(this)
        modalSpinner?.dismiss()
        modalSpinner = null
        disposeBag.clear()
        viewModel = null
        listView = null
        listAdapter?.listener = null
        listAdapter = null
        downloadManager?.dispose()
        downloadManager = null
        super.onDestroyView()
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        updateViews()
    }

    // endregion

    // region playlist adapter listener methods

    override fun onDidClickListenButton(item: PlaylistViewModelItem) {
        openPlaylist()
    }

    override fun onDidStartDrag(viewHolder: PlaylistViewHolder) {
        itemTouchHelper.startDrag(viewHolder)
    }

    override fun onDidClickItem(item: PlaylistViewModelItem) {
        // Opens the track's details, stopping silently if the library, album track, book or audio
        // guid cannot be found.
        if (item is PlaylistViewModelItem.Track) {
            val bookLibrary = bookLibraryHolder.bookLibrary ?: return
            val albumTrack = bookLibrary.albumTrack(item.guid)
                ?: return
            val bookItem = bookLibrary.book(albumTrack.albumGuid) ?: return
            val audioItem = albumTrack.audioItem.guid ?: return

            BookLibraryController.openFragmentInCurrentTab(BookDetailsFragment.createTrackDetailsFragment(bookItem, audioItem))
        }
    }

    override fun onDidClickCover(item: PlaylistViewModelItem) {
        if (item is PlaylistViewModelItem.Track) {
            // Starts the playlist at a position built from the tapped track's index.
            openPlaylist(Position(item.index, 0, 0.0))
        }
    }

    override fun onDidDeleteItem(item: PlaylistViewModelItem) {
        // Works only while editing, because editedPlaylist is set only by startEditing.
        viewModel ?: return
        val playlist = editedPlaylist ?: return

        val itemIndex = viewModel!!.items.indexOf(item)
        if (itemIndex == -1) return

        if (item is PlaylistViewModelItem.Track) {
            // List minus removes only the first occurrence of the guid, so one copy of a
            // duplicated track remains.
            editedPlaylist = playlist.copy(tracks = playlist.tracks - item.guid)
            val model = buildViewModel().also {
                viewModel = it
            }
            listAdapter?.viewModel = model
            // Removes the row at its old index, then rebinds that index, which the following row
            // now occupies.
            listAdapter?.notifyItemRemoved(itemIndex)
            listAdapter?.notifyItemChanged(itemIndex)
        }
    }

    override fun onDidEditTitle(title: String) {
        // Only a title that differs while editing replaces the working copy.
        if (state is PlaylistViewModel.State.Editing && editedPlaylist?.name != title) {
            editedPlaylist = editedPlaylist?.copy(name = title)
        }
    }

    override fun onDidClickDeletePlaylist() {
        val context = context ?: return
        // A new playlist has nothing stored to delete, so the screen simply closes; an existing
        // one is deleted after confirmation.
        if (isNewPlaylist) {
            tryCatch {
                CompatUtils.getCompatFragmentManager(this)?.popBackStack()
            }
        } else {
            AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.booklibraryui_delete_playlist_alert_message))
                .setPositiveButton(context.getString(R.string.booklibraryui_delete_playlist_alert_delete)) { _, _ ->
                    deletePlaylistAndClose()
                }
                .setNegativeButton(context.getString(R.string.booklibraryui_delete_books_alert_cancel)) { _, _ -> }
                .create()
                .show()
        }
    }

    override fun onDidClickDownloadPlaylist() {
        // Reads the cached field, so a click is ignored until a render has created the manager.
        val downloadManager = downloadManager ?: return

        val oldState = state
        // The waiting flag shows the spinner; the captured state is restored when the toggle
        // reports back.
        state = oldState.copyState(isWaiting = true)
        updateViews()

        downloadManager.toggleDownload().subscribeBy { result ->
            state = oldState
            // After onDestroyView binding is null, so no redraw is attempted on a destroyed view.
            if (binding != null) updateViews()
            // Only a missing audiobook shows a toast; the Downloaded, Started and Stopped results
            // are just logged.
            if (result == DownloadStartResult.AudiobookNotFoundError) {
                Log.warn { "Audiobook not found" }
                downloadErrorToast()
            } else if (result == DownloadStartResult.Downloaded ||
                    result == DownloadStartResult.Started ||
                    result == DownloadStartResult.Stopped
            ) {
                Log.debug { result.toString() }
            }
        }
    }

    // endregion

    // region audiobook player event listener methods

    override fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: PlayerEventListener.State) {
        // Passes the player on, so buildViewModel uses it instead of asking the store for an
        // existing one.
        updateViews(audiobookPlayer)
    }

    // endregion

    // region library ui methods

    @Suppress("LongMethod")
    private fun updateViews(audiobookPlayer: AudiobookPlayer? = null) {
        // Runs on every refresh, so losing the token closes the screen on the next update.
        closeViewIfNotLoggedIn()
        // Nothing is redrawn while any input to the view model is unavailable.
        val newViewModel = buildViewModel(audiobookPlayer) ?: return
        // Relies on PlaylistViewModel equality, so an unchanged model causes no rebinding of
        // buttons or rows.
        if (newViewModel != viewModel) {
            Log.debug { "View model changed, updating views" }
            val view = view ?: return
            val editButton = view.findViewById<TextView>(R.id.booklibraryui_action_bar_playlist_edit_button)
            val cancelButton = view.findViewById<View>(R.id.booklibraryui_action_bar_playlist_cancel_button)
            val backButton = view.findViewById<View>(R.id.backButton)

            // Editing shows Done and Cancel and hides Back; the None state shows Edit and Back.
            // Both follow isWaiting for the spinner.
            when (newViewModel.state) {
                is PlaylistViewModel.State.Editing -> {
                    editButton.text = getString(R.string.booklibraryui_done)
                    editButton.isEnabled = true
                    editButton.visibility = View.VISIBLE
                    cancelButton.visibility = View.VISIBLE
                    cancelButton.setOnClickListener {
                        cancelEditing()
                    }
                    cancelButton.isEnabled = true
                    backButton.visibility = View.GONE
                    backButton.isEnabled = false
                    setSpinnerVisible(newViewModel.state.isWaiting)
                }
                is PlaylistViewModel.State.None -> {
                    editButton.text = getString(R.string.booklibraryui_edit)
                    editButton.isEnabled = true
                    cancelButton.visibility = View.GONE
                    cancelButton.setOnClickListener(null)
                    cancelButton.isEnabled = false
                    backButton.visibility = View.VISIBLE
                    backButton.isEnabled = true
                    setSpinnerVisible(newViewModel.state.isWaiting)
                }
            }

            viewModel = newViewModel
            listAdapter?.viewModel = newViewModel
            // Rebinds every row, because any part of the model may have changed.
            listAdapter?.notifyDataSetChanged()
        } else {
            Log.debug { "View model has not changed, not updating views" }
        }
    }

    private fun setSpinnerVisible(isVisible: Boolean) {
        // Any shown spinner is dismissed first, so at most one is ever visible.
        modalSpinner?.dismiss()
        modalSpinner = null
        if (isVisible) {
            val context = context ?: return
            modalSpinner = ModalSpinner(context).also {
                it.show()
            }
        }
    }

    private fun buildViewModel(audiobookPlayer: AudiobookPlayer? = null): PlaylistViewModel? {
        val bookLibrary = bookLibraryHolder.bookLibrary ?: return null
        val coverInfoProvider = coverInfoProvider.get() ?: return null
        val playlist = playlist ?: return null
        // A player passed in from a playback event wins; otherwise the store's existing player for
        // this playlist is used, if any.
        val player = audiobookPlayer ?: playlistGuid?.let {
            playlistStore.get()?.value?.existingPlayer(it)
        }
        // Calling this here is what lazily creates the download manager on the first render.
        val downloadManager = downloadManager()
        return PlaylistViewModel.create(
            playlist = playlist,
            bookLibrary = bookLibrary,
            coverInfoProvider = coverInfoProvider,
            audiobookPlayer = player,
            downloadState = downloadManager?.downloadState,
            state = state
        )
    }

    // endregion

    // region private methods

    private var state: PlaylistViewModel.State = PlaylistViewModel.State.None(false)

    /**
     * Bound to the action bar edit button; the view refresh after it applies the new state.
     */
    private fun toggleEditing() {
        if (state is PlaylistViewModel.State.None) {
            startEditing()
        } else if (state is PlaylistViewModel.State.Editing) {
            commitEdits()
        }
        updateViews()
    }

    private fun cancelEditing() {
        // Drops the working copy, so the `playlist` getter falls back to the tentative or stored
        // playlist.
        editedPlaylist = null
        state = PlaylistViewModel.State.None(false)
        updateViews()
        // An unsaved new playlist has nothing to go back to, so cancelling closes the screen.
        if (isNewPlaylist) {
            tryCatch {
                CompatUtils.getCompatFragmentManager(this)?.popBackStack()
            }
        }
    }

    /**
     * Snapshots the current playlist and does not redraw; toggleEditing redraws afterwards, and
     * onCreate runs before any view exists.
     */
    private fun startEditing() {
        editedPlaylist = playlist
        state = PlaylistViewModel.State.Editing(false)
    }

    @Suppress("LongMethod")
    private fun commitEdits() {
        val view = view ?: return
        val store = playlistStore.get()?.value ?: return
        // A blank name, such as "   ", is replaced with the default playlist title before saving.
        if (editedPlaylist?.name?.isBlank() ?: false) {
            editedPlaylist = editedPlaylist?.copy(name = getString(R.string.booklibraryui_default_playlist_title))
        }
        val editedPlaylist = editedPlaylist ?: return

        // If the working copy equals the stored playlist, editing ends with no store call.
        if (store.playlist(editedPlaylist.guid) == editedPlaylist) {
            state = PlaylistViewModel.State.None(false)
            return
        }

        // Copies the state with its flag set to true; the caller's following updateViews draws the
        // result.
        state = state.copyState(true)

        // A new playlist is created from its tracks and name; an existing one is edited with its
        // revision passed along.
        val observable = if (isNewPlaylist) {
            store.createPlaylist(PlaylistEdit.new(editedPlaylist.tracks, editedPlaylist.name))
        } else {
            val edit = PlaylistEdit.edit(editedPlaylist.tracks, editedPlaylist.name, editedPlaylist.revision)
            store.editPlaylist(editedPlaylist.guid, edit)
        }
        disposeBag.add(observable.subscribeBy(
            onError = { error ->
                Log.error(error)
                state = state.copyState(false)
                updateViews()
            },
            onSuccess = { playlist ->
                Log.debug { "Playlist edited successfully" }
                this.editedPlaylist = null
                this.tentativePlaylist = null
                arguments = Bundle()
                arguments?.putParcelable(KEY_PLAYLIST_GUID, playlist.guid)
                arguments?.remove(KEY_NEW_TRACK_GUID)
                state = PlaylistViewModel.State.None(false)
                updateViews()
            }
        ))
    }

    private fun onRecyclerViewItemMoved(
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
        recyclerView: RecyclerView
    ): Boolean {
        // Adapter positions of the dragged row and the row it is moving over.
        val viewModelFromIndex = viewHolder.adapterPosition
        val viewModelToIndex = target.adapterPosition

        // Row 0 is never a source or target of a move.
        if (viewModelFromIndex == 0 || viewModelToIndex == 0) return false

        val model = viewModel ?: return false
        val editedPlaylist = editedPlaylist ?: return false

        // Maps rows to playlist indices; -1 means the row is not a track, and the move is refused.
        val fromIndex = model.playlistIndexForViewModelIndex(viewModelFromIndex)
        val toIndex = model.playlistIndexForViewModelIndex(viewModelToIndex)
        if (fromIndex != -1 && toIndex != -1) {
            val tracks = editedPlaylist.tracks.toMutableList()
            // Swaps the two tracks instead of moving one. Since onMove fires for each neighbouring
            // step, dragging B over C in [A, B, C] gives fromIndex 1 and toIndex 2, and the result
            // is [A, C, B].
            tracks[fromIndex] = editedPlaylist.tracks[toIndex]
            tracks[toIndex] = editedPlaylist.tracks[fromIndex]
            this.editedPlaylist = editedPlaylist.copy(tracks = tracks)
            val newViewModel = buildViewModel().also {
                viewModel = it
            }
            listAdapter?.viewModel = newViewModel
            // Returning true together with notifyItemMoved lets the drag continue from the new
            // position.
            recyclerView.adapter?.notifyItemMoved(viewModelFromIndex, viewModelToIndex)
            return true
        } else {
            return false
        }
    }

    // endregion

    // region private helpers

    private fun deletePlaylistAndClose() {
        // Needs the store, a saved guid and a context; the context is captured so the failure
        // toast can still be shown after the asynchronous call.
        val store = playlistStore.get()?.value ?: return
        val guid = playlistGuid ?: return
        val context = view?.context ?: return
        val oldState = state
        state = oldState.copyState(isWaiting = true)
        updateViews()
        disposeBag.add(store.deletePlaylist(guid).subscribeBy(
            onError = {
                Log.error(it)
                state = oldState
                updateViews()
                Toast.makeText(
                    context,
                    R.string.booklibraryui_playlist_delete_failed,
                    Toast.LENGTH_SHORT
                ).show()
            },
            onSuccess = {
                state = oldState
                updateViews()
                tryCatch {
                    CompatUtils.getCompatFragmentManager(this)?.popBackStack()
                }
            }
        ))
    }

    private fun downloadErrorToast() {
        val context = context ?: return
        Toast.makeText(
            context,
            R.string.booklibraryui_download_failed,
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun closeViewIfNotLoggedIn() {
        // Checks for a token; without one the fragment pops itself off the back stack.
        val hasLoggedIn = Provider.tokenProvider.hasToken
        if (!hasLoggedIn) {
            tryCatch {
                CompatUtils.getCompatFragmentManager(this)?.popBackStack()
            }
        }
    }

    /**
     * Needs a saved playlist guid, so nothing happens for an unsaved new playlist.
     */
    private fun openPlaylist(position: Position? = null) {
        val context = context ?: return
        val store = playlistStore.get()?.value ?: return
        val playlistGuid = playlistGuid ?: return
        // The spinner shows while the store opens the playlist; any policy other than Success ends
        // in the download-failure toast.
        state = state.copyState(isWaiting = true)
        updateViews()

        store.openPlaylist(
            context,
            playlistGuid,
            playIfNotPlaying = true,
            position = position
        ).subscribeBy { policy ->
            state = state.copyState(isWaiting = false)
            if (binding != null) updateViews()
            if (policy != PlaylistOpeningPolicy.Success) {
                downloadErrorToast()
            }
        }
    }

    // endregion

    companion object {

        /**
         * Argument keys; commitEdits rewrites them after a successful save.
         */
        private const val KEY_PLAYLIST_GUID = "playlistguid"
        private const val KEY_NEW_TRACK_GUID = "newtrackguid"

        /**
         * For an existing playlist. Passing newTrack makes onCreate append that track and start
         * editing.
         */
        fun create(playlist: PlaylistResponse, newTrack: Guid? = null): PlaylistFragment {
            val fragment = PlaylistFragment()
            val bundle = Bundle()
            bundle.putParcelable(KEY_PLAYLIST_GUID, playlist.guid)
            if (newTrack != null) {
                bundle.putParcelable(KEY_NEW_TRACK_GUID, newTrack)
            }
            fragment.arguments = bundle
            return fragment
        }

        /**
         * For a new playlist seeded with one track; with no playlist guid in the arguments,
         * isNewPlaylist is true.
         */
        fun create(track: Guid): PlaylistFragment {
            val fragment = PlaylistFragment()
            val bundle = Bundle()
            bundle.putParcelable(KEY_NEW_TRACK_GUID, track)
            fragment.arguments = bundle
            return fragment
        }
    }
}
