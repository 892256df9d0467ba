/*
 * Shows the user's library list through BookListFragmentHelper, which owns the list view, the
 * filter buttons and delete mode; this fragment feeds it lists and answers its delete callbacks.
 * Library data reaches the fragment from four places: the holder in onCreate,
 * onBookLibraryUpdated, onResume, and playlist store updates. From each of them it goes through
 * updateBookList, which applies the filters, hands every filtered list to the helper and then
 * switches between the list and the empty-list placeholder. In delete mode, the top-bar button
 * toggles the helper, and the helper reports entering, leaving and selection changes back here.
 * Deletion removes books from the reading list and deletes playlists through the playlist store.
 * The filter UUID is saved and restored across recreation.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookLibraryHolder
import fi.selbenix.booklibraryui.BookListFragmentHelper
import fi.selbenix.booklibraryui.ModalSpinner
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentLibraryBinding
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.UUID

private const val KEY_FILTER_UUID = "filteruuid"

class LibraryFragment : ActionBarUpdatingFragment(), BookListFragmentHelper.DeleteDelegate {

    /**
     * Stays null until the first updateBookList result arrives, and checkIfListIsEmpty treats null
     * as empty.
     */
    private var books: List<LibraryEntry>? = null
    /**
     * Passed to helper.setupView. It is restored from saved state, so a recreated fragment reuses
     * the same id; a fresh fragment gets a new random one.
     */
    private var filterUuid: UUID? = null
    /**
     * The last library received, which onResume uses to refresh the list.
     */
    private var library: BookLibrary? = null
    private var binding: BooklibraryuiFragmentLibraryBinding? = null
    private var deleteButtonContainer: View? = null
    private var topBarDeleteButton: TextView? = null
    /**
     * Created in onCreate only when a context is available. Every use goes through ?., so a null
     * helper makes those calls do nothing.
     */
    var helper: BookListFragmentHelper? = null

    override val actionBarId: Int? = R.id.booklibraryui_navigation_library
    override var actionBarTitle: String? = null

    private val readingListController = Provider.readingListController
    private val filterController = Provider.libraryFilterController
    private val playlistStore = Provider.playlistStore
    /**
     * Holds the playlist didUpdate subscription. It is cleared in onDestroyView, so each new view
     * subscribes again in onViewCreated.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Falls back to ALL, AUDIOBOOKS and DOWNLOADED when there is no UI configuration or it has no
     * library filters.
     */
    private fun getFilters(): List<Filter> = BookLibraryController.getUiConfiguration()?.libraryFilters
        ?: listOf(Filter.ALL, Filter.AUDIOBOOKS, Filter.DOWNLOADED)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let {
            // Passing this fragment as the delete delegate enables edit mode, and null disables
            // it. The trailing lambda lets the helper ask for a fresh empty-list check.
            val editMode = if (resources.getBoolean(R.bool.booklibraryui_library_edit_mode_enabled)) this else null
            helper = BookListFragmentHelper(it, BookCoverOverlayProvider.Type.LIBRARY_LIST_ITEM, editMode) {
                checkIfListIsEmpty()
            }
        } ?: return

        // If the saved value is missing, a new UUID is made. If the key exists but the value is
        // not a UUID, the as? cast leaves filterUuid null.
        filterUuid = when {
            savedInstanceState != null && savedInstanceState.containsKey(KEY_FILTER) -> {
                savedInstanceState.getSerializable(KEY_FILTER) as? UUID
            }
            else -> UUID.randomUUID()
        }

        // An already loaded library is processed at once. The view does not exist yet, so the
        // empty check returns early, but the lists are still computed.
        BookLibraryHolder.getBookLibrary()?.let { library ->
            onBookLibraryUpdated(library)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        BooklibraryuiFragmentLibraryBinding.inflate(inflater, container, false).let {
            val filterButtonContainer = it.root.findViewById<RadioGroup>(R.id.fragmentLibraryBookType)
            val overflowButton = it.root.findViewById<View>(R.id.booklibraryui_media_filter_picker_item)
            // The binding is stored before setupView, so helper callbacks that run during setup
            // can reach the view.
            binding = it
            configureEditModeContainer(it)

            // setupView comes before setFilter, so the filter is applied to a list and radio group
            // that are already bound.
            helper?.setupView(it.booklibraryBookListView.bookListView, filterButtonContainer, getFilters(), overflowButton, filterUuid)

            helper?.setFilter()

            it.booklibraryuiLibraryEmptyButton.setOnClickListener { _ ->
                readingListController.get { controller -> controller.onEmptyListPlaceholderButtonClicked() }
            }

            return it.root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        topBarDeleteButton = view.findViewById(R.id.booklibraryui_action_bar_delete_mode_button)
        // The helper reacts to this by calling onDidEnterDeleteMode or onDidExitDeleteMode, which
        // relabel this button.
        topBarDeleteButton?.setOnClickListener {
            helper?.inDeleteMode = !helper?.inDeleteMode!!
        }

        // No subscription is made when the store has no value. Each update reloads from
        // BookLibraryHolder, not from the cached library field.
        playlistStore.get { playlistStore ->
            val store = playlistStore.value ?: return@get

            store.didUpdate.subscribeBy {
                BookLibraryHolder.getBookLibrary()?.let { updateBookList(it) }
            }.let {
                disposeBag.add(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume if a library has been received; otherwise it does nothing.
        library?.let { updateBookList(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written under the key that onCreate reads back.
        filterUuid?.let { outState.putSerializable(KEY_FILTER, it) }
        super.onSaveInstanceState(outState)
    }

    /**
     * The view references are nulled, so later callbacks such as checkIfListIsEmpty return early
     * instead of touching a destroyed view.
     */
    override fun onDestroyView() {
        helper?.onDestroy()
        disposeBag.clear()
        binding = null
        deleteButtonContainer = null
        topBarDeleteButton = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        helper?.onDestroy()
        super.onDestroy()
    }

    private fun configureEditModeContainer(binding: BooklibraryuiFragmentLibraryBinding) {
        deleteButtonContainer = binding.booklibraryuiEditModeButtonContainer
        binding.booklibraryuiEditModeSelectAllButton.setOnClickListener {
            helper?.didPressSelectAllButton()
        }
        binding.booklibraryuiEditModeDeleteButton.setOnClickListener {
            onDidPressDeleteButton()
        }
    }

    /**
     * Shows the placeholder when the ALL list is empty, unless DOWNLOADED is the active filter and
     * has entries. For example, an empty ALL list with two downloaded entries and DOWNLOADED
     * active keeps the list visible. The same empty list with AUDIOBOOKS active hides it.
     * INVISIBLE keeps the list's layout space.
     */
    private fun checkIfListIsEmpty() {
        val binding = binding ?: return
        val filter = helper?.currentFilter
        if (books.isNullOrEmpty() && !(filter == Filter.DOWNLOADED && helper?.listForFilter(Filter.DOWNLOADED).orEmpty().isNotEmpty())) {
            binding.booklibraryBookListView.bookListView.visibility = View.INVISIBLE
            readingListController.get { controller ->
                var placeHolderData = controller.emptyListPlaceholder()

                // When the reading list controller returns no placeholder data, both the list and
                // the placeholder stay invisible.
                if (placeHolderData != null) {
                    binding.booklibraryuiLibraryEmptyContainer.visibility = View.VISIBLE
                    binding.booklibraryuiLibraryEmptyDescription.text = placeHolderData.description

                    if (placeHolderData.buttonTitle != null) {
                        binding.booklibraryuiLibraryEmptyButton.visibility = View.VISIBLE
                        binding.booklibraryuiLibraryEmptyButton.text = placeHolderData.buttonTitle
                    } else {
                        binding.booklibraryuiLibraryEmptyButton.visibility = View.INVISIBLE
                    }
                } else {
                    binding.booklibraryuiLibraryEmptyContainer.visibility = View.INVISIBLE
                }
            }
        } else {
            binding.booklibraryBookListView.bookListView.visibility = View.VISIBLE
            binding.booklibraryuiLibraryEmptyContainer.visibility = View.INVISIBLE
        }
    }

    /**
     * The count both chooses the plural form and fills the format argument. For example, 3 gives
     * the plural text with 3 and an enabled button, while 0 disables the button.
     */
    private fun updateEditModeButtons(selectedItemCount: Int) {
        binding?.booklibraryuiEditModeDeleteButton?.let {
            it.text = resources.getQuantityString(R.plurals.booklibraryui_delete_books, selectedItemCount, selectedItemCount)
            it.isEnabled = selectedItemCount > 0
        }
    }

    /**
     * Shows no dialog if there is no activity or no helper. Only the positive button hands over to
     * the helper, and cancel does nothing.
     */
    private fun onDidPressDeleteButton() {
        val context = lifecycleActivity ?: return
        val selectedItemCount = helper?.selectedItemCount ?: return
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.booklibraryui_delete_books_alert_title))
            .setMessage(context.resources.getQuantityString(R.plurals.booklibraryui_delete_books_alert_message, selectedItemCount, selectedItemCount))
            .setPositiveButton(context.getString(R.string.booklibraryui_delete_books_alert_delete)) { _, _ ->
                helper?.didPressDeleteButton()
            }
            .setNegativeButton(context.getString(R.string.booklibraryui_delete_books_alert_cancel)) { _, _ -> }
            .create()
            .show()
    }

    /**
     * zip waits until both the filter controller and the playlist store are available. apply
     * returns a Single, which flatMap unwraps into pairs of filter and entry list, and all pairs
     * go to the helper.
     */
    internal fun updateBookList(library: BookLibrary) {
        Single.zip(filterController.single, playlistStore.single) { controller, store ->
            controller.apply(getFilters(), library, store.value)
        }.flatMap {
            it
        }.subscribeBy {
            helper?.onBookListShouldUpdate(it)
            // `books` keeps only the ALL list. onDeleteItems resolves GUIDs against it first, then
            // against the current filter's list.
            books = it.firstOrNull { it.first == Filter.ALL }?.second
            checkIfListIsEmpty()
        }
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        this.library = bookLibrary
        updateBookList(bookLibrary)
    }

    /**
     * Resolves each GUID to an entry and sorts it into books or playlists. For example, two books
     * and one playlist lead to one removeFromReadingList call with two GUIDs and one
     * deletePlaylist call, with a spinner until it finishes.
     */
    override fun onDeleteItems(guids: List<Guid>) {
        Log.debug { "Count of items to delete: ${guids.count()}" }
        val context = context ?: return
        val playlistsToDelete = arrayListOf<Guid>()
        val booksToDelete = arrayListOf<Guid>()
        // GUIDs not found in `books` or the current filter's list are dropped. Entries that are
        // neither books nor playlists are ignored.
        val currentList = helper?.currentFilter?.let { helper?.listForFilter(it) }
        val items = guids.mapNotNull { guid -> books?.firstOrNull { it.guid == guid } ?: currentList?.firstOrNull { it.guid == guid } }
        items.forEach {
            when (it) {
                is BookLibraryEntry -> booksToDelete.add(it.guid)
                is PlaylistResponse -> playlistsToDelete.add(it.guid)
            }
        }

        // Called even when no books were selected, with an empty list.
        readingListController.get { it.removeFromReadingList(booksToDelete) }

        // With no playlists there is nothing to wait for, so delete mode ends at once.
        when (playlistsToDelete.isEmpty()) {
            true -> {
                helper?.inDeleteMode = false
            }
            false -> {
                val playlistStore = playlistStore.get()?.value
                val spinner = ModalSpinner(context).apply { show() }
                // zip succeeds only when every playlist deletion succeeds, and any failure goes to
                // onError. The spinner is dismissed in both cases, but delete mode stays on after
                // an error.
                Single.zip(playlistsToDelete.map { playlistStore?.deletePlaylist(it) }) {
                    Log.debug { "Deletion completed" }
                }.subscribeBy(
                    onSuccess = {
                        spinner.dismiss()
                        helper?.inDeleteMode = false
                    },
                    onError = {
                        spinner.dismiss()
                        val dialog = AlertDialog.Builder(context).apply {
                            setTitle(context.getString(R.string.booklibraryui_books_cannot_delete_playlist))
                            setMessage(
                                context.getString(
                                    R.string.booklibraryui_books_cannot_delete_playlist_message
                                )
                            )
                            setPositiveButton(R.string.booklibraryui_ok) { _, _ -> }
                        }.create().apply {
                            // The error dialog can only be closed with its OK button.
                            setCanceledOnTouchOutside(false)
                        }
                        dialog.show()
                    }
                )
            }
        }
    }

    override fun onDidEnterDeleteMode() {
        Log.debug { "" }
        topBarDeleteButton?.text = getString(R.string.booklibraryui_done)
        // The buttons are synced with the current selection on entry, because the delete label and
        // enabled state may be stale from an earlier session.
        updateEditModeButtons(helper?.selectedItemCount ?: 0)
        deleteButtonContainer?.let {
            it.visibility = View.VISIBLE
        }
    }

    override fun onDidExitDeleteMode() {
        Log.debug { "" }
        topBarDeleteButton?.text = getString(R.string.booklibraryui_edit)
        deleteButtonContainer?.visibility = View.GONE
    }

    override fun onDidUpdateSelection(selectedItemCount: Int) {
        Log.debug { "selected item count: $selectedItemCount" }
        updateEditModeButtons(selectedItemCount)
    }

    companion object {
        private const val KEY_FILTER = "filteruuid"
    }
}
