/*
 * Lets the user add a track to one of their playlists or start a new one. Whenever the playlist
 * store signals an update, the book library updates, or the click state changes, the fragment
 * builds a fresh view model. That model is made from the store's playlists sorted by lowercase
 * name, the cover provider and the current state. It is pushed to the adapter only when it differs
 * from the last one. Choosing an existing playlist sets WAITING, which shows a modal spinner and
 * makes rows unclickable, then sends an edit that appends the track. doFinally returns the state
 * to NONE. Success shows a toast with the playlist name and pops the back stack, and an error
 * shows its message in a toast. Every update first pops the back stack when no token is present.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.hasToken
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.ModalSpinner
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentAddToPlaylistBinding
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.playlists.PlaylistEdit
import fi.selbenix.booklibraryui.viewmodel.AddToPlaylistViewModel
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.tryCatch
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.CompatUtils
import fi.selbenix.rxjava.disposables.CompositeDisposable

internal class AddToPlaylistFragment :
    ActionBarUpdatingFragment(),
    AddToPlaylistAdapter.Listener {
    companion object {
        const val KEY_ALBUM_GUID = "albumguid"
        const val KEY_TRACK_GUID = "trackguid"

        /**
         * Both guids are stored as parcelables in the arguments, so they are available again when
         * the fragment is recreated.
         */
        fun create(albumGuid: Guid, trackGuid: Guid): AddToPlaylistFragment {
            return AddToPlaylistFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_ALBUM_GUID, albumGuid)
                    putParcelable(KEY_TRACK_GUID, trackGuid)
                }
            }
        }
    }

    private var listView: RecyclerView? = null
    private var listAdapter: AddToPlaylistAdapter? = null
    private var viewModel: AddToPlaylistViewModel? = null
    private var modalSpinner: ModalSpinner? = null
    /**
     * Both providers are resolved through get() at each use, so their values can be unavailable at
     * any call.
     */
    private val playlistStore = Provider.playlistStore
    private val coverInfoProvider = Provider.coverInfoProvider
    private val disposeBag = CompositeDisposable()
    /**
     * The state is kept on the fragment rather than in the view model, so every rebuilt model
     * carries the current state.
     */
    private var state: AddToPlaylistViewModel.State = AddToPlaylistViewModel.State.NONE

    override val actionBarId: Int
        get() = R.id.booklibraryui_navigation_add_to_playlist

    override val actionBarTitle: String
        get() = getString(R.string.booklibraryui_add_to_playlist_title)

    private fun getAlbumGuid(): Guid? {
        return arguments?.getParcelable(KEY_ALBUM_GUID)
    }

    private fun getTrackGuid(): Guid? {
        return arguments?.getParcelable(KEY_TRACK_GUID)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = BooklibraryuiFragmentAddToPlaylistBinding.inflate(inflater, container, false)
        // A new adapter is made for each view, with this fragment as its click listener.
        listAdapter = AddToPlaylistAdapter(
            inflater,
            this
        )

        listView = binding.booklibraryuiAddToPlaylistRecyclerView.apply {
            setLayoutManager(LinearLayoutManager(this.context))
            setAdapter(listAdapter)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the store is unavailable when the view is created, there is no store subscription,
        // and refreshes come only through onBookLibraryUpdated or clicks.
        val playlistStore = playlistStore.get()?.value
        if (playlistStore != null) {
            playlistStore.didUpdate?.let {
                val disposable = it.subscribeBy {
                    updateView()
                }
                // subscribeBy can return null here, in which case there is nothing to track.
                if (disposable != null) {
                    disposeBag.add(disposable)
                }
            }
        }

        updateView()
    }

    override fun onDestroyView() {
        // Nulling viewModel makes the next updateView treat any model as changed and push it to
        // the new adapter.
        disposeBag.clear()
        viewModel = null
        listView = null
        listAdapter = null
        super.onDestroyView()
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        updateView()
    }

    /**
     * Returns null when the fragment is detached or either provider is unavailable, and updateView
     * then leaves the view as it is.
     */
    private fun viewModel(): AddToPlaylistViewModel? {
        val context = context ?: return null
        val coverInfoProvider = coverInfoProvider.get() ?: return null
        val playlistStore = playlistStore.get()?.value ?: return null

        return AddToPlaylistViewModel.create(
            context,
            playlistStore.allPlaylists().sortedBy {
                // The sort ignores case, so "beta" and "Alpha" come out in the order "Alpha",
                // "beta".
                it.name.lowercase()
            },
            coverInfoProvider,
            state,
        )
    }

    private fun updateView() {
        closeViewIfNotLoggedIn()

        val viewModel = viewModel() ?: return

        // The check uses equals, so a rebuilt model equal to the current one causes no spinner
        // change and no redraw.
        if (viewModel != this.viewModel) {
            Log.debug { "View model changed, updating view" }
            when (viewModel.state) {
                AddToPlaylistViewModel.State.NONE -> setSpinnerVisible(false)
                AddToPlaylistViewModel.State.WAITING -> setSpinnerVisible(true)
            }
            this.viewModel = viewModel
            listAdapter?.viewModel = viewModel
            listAdapter?.notifyDataSetChanged()
        }
    }

    private fun setSpinnerVisible(visible: Boolean) {
        // Any existing spinner is dismissed first, so at most one is ever shown, and a call with
        // false only dismisses.
        modalSpinner?.dismiss()
        modalSpinner = null

        if (visible) {
            val context = context ?: return
            val spinner = ModalSpinner(context)
            modalSpinner = spinner
            spinner.show()
        }
    }

    private fun closeViewIfNotLoggedIn() {
        // Popping does not stop updateView, which goes on building a model afterwards.
        if (!Provider.tokenProvider.hasToken) {
            tryCatch {
                CompatUtils.getCompatFragmentManager(this)?.let {
                    it.popBackStack()
                }
            }
        }
    }

    // OnDidClick
    override fun onDidClickItem(item: AddToPlaylistViewModel.Item) {
        // Without a track guid in the arguments, clicks are ignored.
        val trackGuid = getTrackGuid() ?: return

        if (item is AddToPlaylistViewModel.Item.NewPlaylist) {
            val triggerPlaylistCreationFragment = PlaylistFragment.create(trackGuid)
            BookLibraryController.openFragmentInCurrentTab(triggerPlaylistCreationFragment)
        } else if (item is AddToPlaylistViewModel.Item.ExistingPlaylist) {
            val playlistStore = playlistStore.get()?.value ?: return
            val playlist = playlistStore.playlist(item.guid) ?: return
            val context = context ?: return

            // Setting WAITING before the request shows the spinner and rebinds rows without click
            // listeners, so no second edit starts while one is running.
            state = AddToPlaylistViewModel.State.WAITING
            updateView()

            // The track goes on the end of the list; for example, tracks [a, b] with c become [a,
            // b, c]. The edit is sent with the playlist's current name, revision, description and
            // cover URL.
            val single = playlistStore.editPlaylist(
                playlist.guid,
                PlaylistEdit.edit(
                    playlist.tracks + trackGuid,
                    playlist.name,
                    playlist.revision,
                    playlist.description,
                    playlist.coverImageUrl
                ),
            ).doFinally {
                // This runs after both success and error, so the spinner is removed and rows
                // become clickable again.
                state = AddToPlaylistViewModel.State.NONE
                updateView()
            }
            val disposable = single.subscribeBy(
                { error ->
                    Toast.makeText(context, error.localizedMessage, Toast.LENGTH_SHORT).show()
                },
                {
                    Toast.makeText(context, playlist.name, Toast.LENGTH_SHORT).show()
                    CompatUtils.getCompatFragmentManager(this)?.popBackStack()
                }
            )
            // The subscription goes into the bag, so leaving the view drops it together with the
            // store subscription.
            disposeBag.add(disposable)
        }
    }
}
