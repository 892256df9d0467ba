/*
 * Merges remote feed entries with local epub, audiobook and edition storage into one library
 * model. Construction starts the loader, and when loading finishes updateLibrary rebuilds the
 * entries from LibraryContentFeedHolder's feed. It reuses existing BookLibraryEntry objects by
 * guid, groups them by media kind and deletes local content of entries that left the feed. Entries
 * call back through entryDelegate to fetch, create or delete epubs, audiobooks and editions, and
 * these paths clear the cached on-disk list and call listener.onLibraryUpdated. Deletions return
 * SingleSubjects, and batch operations wait on them with Singles.all so they notify once.
 */
package fi.selbenix.booklibraryui.library

import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.BookLibraryUrlProvider
import fi.selbenix.booklibraryui.Edition
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookLibrary
import fi.selbenix.booklibraryui.audiobooks.AudiobookLibraryProvider
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.SyncedAudioPositionController
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.books.Library
import fi.selbenix.booklibraryui.books.LibraryProvider
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.books.ReaderUiEventListener
import fi.selbenix.booklibraryui.books.SyncedReadingPositionProvider
import fi.selbenix.booklibraryui.download.BookDownload
import fi.selbenix.booklibraryui.feed.AlbumTrack
import fi.selbenix.booklibraryui.feed.BookList
import fi.selbenix.booklibraryui.feed.LibraryContentFeedHolder
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.editions.Editions
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.SingleSubject

/**
 * When editionsBooksContext is null, editionsLibrary and editionsInitToken are null, so edition
 * deletion does nothing and refreshEditionsFeed subscribes to nothing.
 */
@Suppress("unused")
class BookLibrary(
    context: Context,
    adManager: AdManager,
    editionsBooksContext: EditionsBooksContext?,
    urlProvider: BookLibraryUrlProvider,
    tokenProvider: TokenProvider,
    downloadFactory: UrlDownloadFactory,
    downloadQueue: IUrlDownloadQueue,
    coverInfoProvider: ProviderSingleWrapper<CoverInfoProvider>,
    private val listener: BookLibrary.LibraryListener
) {
    /**
     * The feed is read from this holder on every update rather than copied once, so each rebuild
     * sees its current content.
     */
    private val libraryContentFeedHolder: LibraryContentFeedHolder = LibraryContentFeedHolder
    private val epubLibrary: Library = LibraryProvider.initializeLibrary(context, adManager)
    val audiobookLibrary: AudiobookLibrary = AudiobookLibraryProvider.initializeLibrary(context, adManager, tokenProvider, urlProvider)
    private val editionsLibrary: Editions? = editionsBooksContext?.editions
    private val editionsInitToken: EditionsInitToken? = editionsBooksContext?.initToken

    /**
     * The loader gets the same library instances this class uses; its completion callback is
     * passed in init.
     */
    private val bookLibraryLoader: BookLibraryLoader = BookLibraryLoader(
        epubLibrary,
        audiobookLibrary,
        editionsBooksContext,
        libraryContentFeedHolder
    )
    /**
     * Stays null until the first feed update builds it.
     */
    private var _compositionModel: CompositionModel? = null
    /**
     * Cache behind entriesOnDisk; null means stale, and updateLocalContent resets it to null.
     */
    private var _entriesOnDisk: List<BookLibraryEntry>? = null

    /**
     * Both callbacks default to no-ops, so an implementer overrides only the ones it needs.
     */
    interface LibraryListener {
        fun onLibraryUpdated(bookLibrary: BookLibrary) = Unit
        fun onEntriesDeleted(deletedEntries: List<BookLibraryEntry>) = Unit
    }

    /**
     * Holds the subscriptions created by refreshEditionsFeed.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Built once and handed to every entry through the delegate, so all downloads share the same
     * providers and queue.
     */
    private val downloadRequirements = BookDownload.DownloadRequirements(urlProvider, downloadFactory, downloadQueue, tokenProvider, coverInfoProvider)
    private val entryDelegate = object : BookLibraryEntry.Delegate {
        override fun epub(guid: Guid): Book? {
            return this@BookLibrary.epub(guid)
        }

        override fun getOrCreateEpub(guid: Guid): Book? {
            return this@BookLibrary.getOrCreateEpub(guid)
        }

        override fun audiobook(guid: Guid): Audiobook? {
            return this@BookLibrary.audiobook(guid)
        }

        override fun getOrCreateAudiobook(guid: Guid): Audiobook? {
            return this@BookLibrary.getOrCreateAudiobook(guid)
        }

        override fun deleteEpub(guid: Guid) {
            this@BookLibrary.deleteEpub(guid)
        }

        override fun deleteEpub(epub: Book) {
            this@BookLibrary.deleteEpub(epub)
        }

        override fun deleteAudiobook(guid: Guid) {
            this@BookLibrary.deleteAudiobook(guid)
        }

        override fun deleteAudiobook(audiobook: Audiobook) {
            this@BookLibrary.deleteAudiobook(audiobook)
        }

        // Unlike the internal delete path, deletion through an entry always notifies, with an
        // empty completion.
        override fun deleteEdition(edition: Edition) {
            this@BookLibrary.deleteEdition(edition = edition, notify = true, completion = {})
        }

        override fun delete(guid: Guid) {
            this@BookLibrary.delete(guid)
        }

        override fun existingAudiobookPlayer(audiobook: Audiobook): AudiobookPlayer? {
            return this@BookLibrary.existingAudiobookPlayer(audiobook)
        }

        override fun downloadRequirements(): BookDownload.DownloadRequirements {
            return this@BookLibrary.downloadRequirements
        }

        override fun editions(): Editions? {
            return this@BookLibrary.editionsLibrary
        }
    }

    /**
     * Keyed by guid and replaced wholesale on each feed update; it is where existing entries are
     * reused and where delete finds an entry's edition.
     */
    private var libraryEntries: Map<Guid, BookLibraryEntry> = emptyMap()
    /**
     * Feed order, including entries whose kind is not BOOK, ALBUM or PLAYLIST.
     */
    internal var allEntries: List<BookLibraryEntry> = emptyList()
        private set
    private var entriesByMediaKind: Map<MediaKind, List<BookLibraryEntry>> = emptyMap()
    private var albumTracks: Map<Guid, AlbumTrack> = emptyMap()

    internal val compositionModel: CompositionModel?
        get() = _compositionModel

    /**
     * Computed lazily from allEntries and cached until updateLocalContent clears it; with entries
     * A (on disk) and B (not), it returns [A] until the next clear.
     */
    internal val entriesOnDisk: List<BookLibraryEntry>
        get() {
            _entriesOnDisk?.let { return it }
            val onDisk = mutableListOf<BookLibraryEntry>()
            allEntries.forEach {
                if (it.isAnythingOnDisk) {
                    onDisk.add(it)
                }
            }
            _entriesOnDisk = onDisk
            return onDisk
        }

    /**
     * Returns an empty list for a kind with no entries, and for every kind before the first feed
     * update.
     */
    internal fun entriesByMediaKind(mediaKind: MediaKind): List<BookLibraryEntry> {
        return entriesByMediaKind[mediaKind].orEmpty()
    }

    /**
     * This init block sits after every property, so even if the loader calls back synchronously,
     * all fields used by updateLibrary are already initialized.
     */
    init {
        bookLibraryLoader.startLoading { updateLibrary() }
    }

    private fun updateFeedContent() {
        val libraryContentFeed = libraryContentFeedHolder.libraryContentFeed
        val books = mutableListOf<BookLibraryEntry>()
        val albums = mutableListOf<BookLibraryEntry>()
        val playlists = mutableListOf<BookLibraryEntry>()
        // An entry already known by guid is kept and given the fresh remote book, which preserves
        // its object identity; otherwise a new entry is created around the delegate.
        val entries = libraryContentFeed.allRemoteBooks.map {
            (libraryEntries[it.guid]?.also { entry -> entry.remoteBook = it } ?: BookLibraryEntry(entryDelegate, it)).also { entry ->
                when (entry.kind) {
                    MediaKind.BOOK -> books.add(entry)
                    MediaKind.ALBUM -> albums.add(entry)
                    MediaKind.PLAYLIST -> playlists.add(entry)
                    else -> Unit
                }
            }
        }
        // If two feed books share a guid, the later one wins in this map, though both stay in
        // allEntries.
        val newLibraryEntries = entries.associateBy(BookLibraryEntry::guid)
        // Old guids missing from the new feed become orphans: old {A, B} and new {B, C} give
        // orphan A.
        val orphanEntries = (libraryEntries - newLibraryEntries.keys).values.toList()
        allEntries = entries
        entriesByMediaKind = mapOf(
            MediaKind.BOOK to books,
            MediaKind.ALBUM to albums,
            MediaKind.PLAYLIST to playlists
        )
        _compositionModel = CompositionModel(libraryContentFeed.bookLists, libraryContentFeed.compositions)
        albumTracks = libraryContentFeed.albumTracks
        // Orphans are deleted with notify = false, before libraryEntries is replaced, since delete
        // finds an orphan's edition there. Entries without a guid are skipped, and
        // onEntriesDeleted fires once, after every deletion has completed, with the full orphan
        // list.
        val cleanUpCompleted = orphanEntries.mapNotNull { entry ->
            entry.guid
                ?.let { delete(it, notify = false) }
        }
        libraryEntries = newLibraryEntries
        // With no orphans nothing fires here; updateLibrary still notifies afterwards.
        if (cleanUpCompleted.isNotEmpty()) {
            Singles.all(cleanUpCompleted) { listener.onEntriesDeleted(orphanEntries) }
        }
    }

    /**
     * Both lookups return null for a guid not in the current feed.
     */
    internal fun albumTrack(guid: Guid) = albumTracks[guid]
    internal fun book(guid: Guid) = libraryEntries[guid]

    /**
     * Reads the feed directly, so it returns the names of every book list whose books contain this
     * entry's guid, in list order.
     */
    internal fun bookListMemberships(libraryEntry: BookLibraryEntry): List<String> {
        return libraryContentFeedHolder.libraryContentFeed
            .bookLists
            .filter { it.books.contains(libraryEntry.guid) }
            .map(BookList::name)
    }

    fun addBooksAnalyticsListener(listener: ReaderUiEventListener) {
        epubLibrary.addReadingUiEventListener(listener)
    }

    fun removeBooksAnalyticsListener(listener: ReaderUiEventListener) {
        epubLibrary.removeReadingUiEventListener(listener)
    }

    fun addAudiobookPlayerEventListener(listener: PlayerEventListener) {
        audiobookLibrary.addPlayerEventListener(listener)
    }

    fun removeAudiobookPlayerEventListener(listener: PlayerEventListener) {
        audiobookLibrary.removePlayerEventListener(listener)
    }

    /**
     * The same attributes go to both libraries; null is passed through unchanged.
     */
    fun setAnalyticsExtraAttributes(extraAttributes: Map<String, Any>?) {
        epubLibrary.setAnalyticsExtraAttributes(extraAttributes)
        audiobookLibrary.setAnalyticsExtraAttributes(extraAttributes)
    }

    /**
     * Each guid is deleted without notifying, then one updateLocalContentAndNotify runs after all
     * deletions complete; an empty list deletes nothing and notifies nothing.
     */
    fun delete(bookGuids: List<Guid>) {
        val deleteSingles = bookGuids.map { delete(it, notify = false) }
        if (deleteSingles.isNotEmpty()) {
            Singles.all(deleteSingles) {
                updateLocalContentAndNotify()
            }
        }
    }

    /** Delete all books that are stored on disk. */
    fun deleteAllBooks() {
        // Any open book and audiobook are closed before their files are deleted.
        closeBooks()
        val deskBooks = entriesOnDisk
        val guids = deskBooks.map { it.guid }
        delete(guids)
    }

    /**
     * Each library answers asynchronously into its own subject, and the callback runs once both
     * have answered; the Optional wrapper lets a missing position travel as an empty value and
     * reach the callback as null.
     */
    fun positions(guid: Guid, callback: (marker: PositionMarker?, listeningPosition: Position?) -> Unit) {
        val markerSubject = SingleSubject.create<Optional<PositionMarker>>()
        val audiobookSubject = SingleSubject.create<Optional<Position?>>()
        epubLibrary.readingPositionForBook(guid) { markerSubject.onSuccess(Optional(it)) }
        audiobookLibrary.playingPositionForAudiobook(guid) { audiobookSubject.onSuccess(Optional(it)) }

        // Singles.all returns results in list order, so index 0 is the reading marker and index 1
        // the listening position.
        Singles.all(listOf<Single<*>>(markerSubject, audiobookSubject)) {
            val marker = it[0] as Optional<*>
            val listeningPosition = it[1] as Optional<*>
            callback(marker.value as? PositionMarker, listeningPosition.value as? Position)
        }
    }

    fun positions(guids: List<Guid>, callback: (markers: Map<Guid, PositionMarker>, listeningPositions: Map<Guid, Position>) -> Unit) {
        val epubPositions = SingleSubject.create<Map<Guid, PositionMarker>>()
        val audiobookPositions = SingleSubject.create<Map<Guid, Position>>()
        epubLibrary.readingPositionsForBook(guids) { epubPositions.onSuccess(it) }
        audiobookLibrary.playingPositionsForAudiobook(guids) { audiobookPositions.onSuccess(it) }

        // Same joining as the single-guid version, with whole maps in place of optional values.
        Singles.all(listOf<Single<*>>(epubPositions, audiobookPositions)) {
            val epubs = it[0] as Map<Guid, PositionMarker>
            val audiobooks = it[1] as Map<Guid, Position>
            callback(epubs, audiobooks)
        }
    }

    fun closeBooks() {
        epubLibrary.closeBookIfOpen()
        audiobookLibrary.closeAudiobookIfOpen()
    }

    fun setSyncedReadingPositionProvider(provider: SyncedReadingPositionProvider) {
        epubLibrary.setSyncedReadingPositionProvider(provider)
    }

    fun setSyncedAudioPositionController(controller: SyncedAudioPositionController) {
        audiobookLibrary.setSyncedAudioPositionController(controller)
    }

    /**
     * The feed update runs only if init finishes with COMPLETED; any other completion does
     * nothing, and each call adds another subscription.
     */
    fun refreshEditionsFeed() {
        editionsInitToken?.let { initToken ->
            disposeBag.add(
                initToken.initCompleted.subscribeBy {
                    if (it == EditionsInitToken.InitCompletion.COMPLETED) {
                        editionsLibrary?.updateFeed { }
                    }
                }
            )
        }
    }

    /**
     * Feed content is rebuilt before notifying, so the listener sees the new entries and a cleared
     * on-disk cache.
     */
    private fun updateLibrary() {
        Log.debug { "epubs: ${epubLibrary.books.size}, audiobooks: ${audiobookLibrary.audiobooks.size}" }
        updateFeedContent()
        updateLocalContentAndNotify()
    }

    /**
     * Only invalidates the cache; the next entriesOnDisk read recomputes it.
     */
    private fun updateLocalContent() {
        _entriesOnDisk = null
    }

    private fun epub(guid: Guid): Book? = epubLibrary.getBook(guid)

    /**
     * Notifies only when a new book is created; an existing book is returned silently, and a
     * failed creation returns null.
     */
    private fun getOrCreateEpub(guid: Guid): Book? {
        return epub(guid) ?: epubLibrary.createBook(guid)?.apply {
            updateLocalContentAndNotify()
        }
    }

    private fun audiobook(guid: Guid): Audiobook? = audiobookLibrary.audiobook(guid)

    private fun getOrCreateAudiobook(guid: Guid): Audiobook? {
        val audiobook = audiobook(guid)
        if (audiobook != null) {
            // An invalid audiobook is deleted and recreated, which notifies the listener twice.
            if (!audiobook.isValid) {
                deleteAudiobook(audiobook)
                return createAudiobook(guid)
            }
            return audiobook
        } else {
            return createAudiobook(guid)
        }
    }

    private fun createAudiobook(guid: Guid): Audiobook? {
        return audiobookLibrary.createAudiobook(guid)?.apply { updateLocalContentAndNotify() }
    }

    /**
     * Does nothing when no epub exists for the guid.
     */
    private fun deleteEpub(guid: Guid) {
        epub(guid)?.let { deleteEpub(it) }
    }

    private fun deleteEpub(epub: Book) {
        epubLibrary.deleteBook(epub)
        updateLocalContentAndNotify()
    }

    private fun deleteAudiobook(guid: Guid) {
        audiobook(guid)?.let { deleteAudiobook(it) }
    }

    private fun deleteAudiobook(audiobook: Audiobook) {
        audiobookLibrary.deleteAudiobook(audiobook)
        updateLocalContentAndNotify()
    }

    /**
     * Notification and completion run inside the manager's callback, after the edition has been
     * removed.
     */
    private fun deleteEdition(edition: Edition, notify: Boolean, completion: () -> Unit) {
        editionsLibrary?.downloadedEditionsManager?.deleteEdition(edition.uuid) {
            Log.debug { "asdf Edition removed for book: $edition" }
            if (notify) {
                updateLocalContentAndNotify()
            }
            completion()
        }
    }

    /**
     * Epub and audiobook are removed directly without notifying; the returned subject completes
     * only after any edition removal, and notification happens then if requested.
     */
    private fun delete(guid: Guid, notify: Boolean = true): Single<Unit> {
        epub(guid)?.apply { epubLibrary.deleteBook(this) }
        audiobook(guid)?.apply { audiobookLibrary.deleteAudiobook(this) }
        val entry = libraryEntries[guid]
        val subject = SingleSubject.create<Unit>()
        entry
            ?.remoteBook
            ?.edition
            ?.let {
                // deleteEdition returns Unit, so the elvis branch runs only when the entry, its
                // remote book or its edition is null.
                deleteEdition(it, false) { deleteNotifyIfNeededAndUpdateSingle(notify, subject) }
            }
            ?: deleteNotifyIfNeededAndUpdateSingle(notify, subject)
        return subject
    }

    private fun deleteNotifyIfNeededAndUpdateSingle(notify: Boolean, subject: SingleSubject<Unit>) {
        // Notification comes before completing the subject, so listeners see the update before
        // batch waiters continue.
        if (notify) {
            updateLocalContentAndNotify()
        }
        subject.onSuccess(Unit)
    }

    private fun updateLocalContentAndNotify() {
        // The cache is cleared first, so a listener reading entriesOnDisk gets a recomputed list.
        updateLocalContent()
        listener.onLibraryUpdated(this)
    }

    private fun existingAudiobookPlayer(audiobook: Audiobook): AudiobookPlayer? {
        // Returns null unless the library reports a player for this audiobook.
        return if (audiobookLibrary.hasAudiobookPlayer(audiobook)) audiobookLibrary.audiobookPlayer(audiobook) else null
    }
}
