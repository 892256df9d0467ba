package fi.selbenix.booklibraryui.library

import android.content.Context
import android.content.Intent
import fi.selbenix.booklibraryui.Edition
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackInfo
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackNotAvailable
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.download.BookDownload
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.RemoteBook
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.editions.Editions
import fi.selbenix.editions.OpenError

/**
 * Book implementation that comprehends all the ways the contents of a book can be opened; epub, audiobook, editions.
 * Offers interfaces to check the state and presentation status of each of those options and
 * offers launcher methods to present the contents in their respective ways.
 */
class BookLibraryEntry(
    /**
     * Source of features and parts that need to be external to this entry such as availability of external downloads and various contents.
     */
    private val delegate: Delegate,
    /**
     * The remote content of this entry.
     */
    remoteBook: RemoteBook
) : LibraryEntry {
    /**
     * The remote content of this entry. May only be replaced by a book with the same guid.
     */
    var remoteBook: RemoteBook = remoteBook
        set(value) {
            // Throws IllegalStateException on a different guid. The entry's guid is fixed at
            // construction, and every lookup through the delegate is keyed by it, so swapping in
            // another book would mix its metadata with this entry's stored content.
            check(value.guid == field.guid)
            field = value
        }

    override val guid: Guid = remoteBook.guid

    /**
     * See [RemoteBook.hasAudio]
     */
    override val hasAudio: Boolean get() = remoteBook.hasAudio

    /**
     * See [RemoteBook.hasAudiobook]
     */
    override val hasAudiobook: Boolean get() = remoteBook.hasAudiobook

    /**
     * See [RemoteBook.hasEpub]
     */
    override val hasEpub: Boolean get() = remoteBook.hasEpub

    /**
     * See [RemoteBook.hasEdition]
     */
    override val hasEdition: Boolean get() = remoteBook.hasEdition

    /**
     * See [RemoteBook.kind]
     */
    override val kind: MediaKind get() = remoteBook.kind

    /**
     * See [RemoteBook.isMusic]
     */
    override val isMusic: Boolean get() = remoteBook.isMusic

    /**
     * See [RemoteBook.extraMetadata]
     */
    override val isPodcast: Boolean get() = (remoteBook.extraMetadata?.isPodcast == true)

    /**
     * See [RemoteBook.title]
     */
    override val title: String get() = remoteBook.title

    /**
     * See [RemoteBook.authorOrArtist]
     */
    override val authorOrArtist: String? get() = remoteBook.authorOrArtist

    /**
     * Content for epub if available.
     */
    private val epub: Book? get() = delegate.epub(guid)

    /**
     * Content for audiobook if available.
     */
    private val audiobook: Audiobook? get() = delegate.audiobook(guid)

    /**
     * Content for edition if available.
     */
    private val edition: Edition? get() = remoteBook.edition

    /**
     * Asked on every access. When it is null, opening or loading an edition fails at once.
     */
    private val editions: Editions? get() = delegate.editions()

    /**
     * State of the epub content, derived from the epub and whether its download info is being fetched.
     */
    val epubState: State get() = BookLibraryEntryState.epubState(epub, isGettingEpubDownloadInfo)

    /**
     * State of the audiobook content, derived from the audiobook and whether its download info is being fetched.
     */
    val audiobookState: State get() = BookLibraryEntryState.audiobookState(audiobook, isGettingAudiobookDownloadInfo)

    /**
     * State of the edition content, derived from the edition, the editions, whether its download info is being fetched and the ongoing edition download.
     */
    val editionState: State get() = BookLibraryEntryState.editionState(edition, editions, isGettingEditionDownloadInfo, editionDownload)

    /**
     * Epub content's presentation state.
     */
    val epubPresentationState: PresentationState get() = BookLibraryEntryState.epubPresentationState(epub)

    /**
     * Audiobooks content's presentation state.
     */
    val audiobookPresentationState: PresentationState get() = BookLibraryEntryState.audiobookPresentationState(audiobook)

    /**
     * Edition content's presentation state.
     */
    val editionPresentationState: PresentationState get() = BookLibraryEntryState.editionPresentationState(edition, editions)

    /**
     * Loading state of the epub content or `null` if no loading is happening.
     */
    val epubLoadingState: Book.LoadingState? get() = epub?.loadingState

    /**
     * Loading state of the audiobook content or `null` if no loading is happening.
     */
    val audiobookLoadingState: Audiobook.LoadingState? get() = audiobook?.loadingState

    /**
     * Loading state of the edition content or `null` if no loading is happening.
     */
    val editionLoadingState: Edition.LoadingState? get() = editionDownload?.editionLoadingState

    /**
     * Is anything, any element on disk.
     */
    val isAnythingOnDisk: Boolean
        get() = (epubState != State.NOT_CREATED || audiobookState != State.NOT_CREATED) || (editions?.downloadedEditionsProvider?.downloadedEditions()
            ?.contains(edition?.uuid) == true)

    /**
     * Is anything, any element downloaded.
     */
    val isAnythingFullyDownloaded: Boolean
        get() = epubState == State.DOWNLOADED || audiobookState == State.DOWNLOADED || editions?.let {
            // A null provider, a null list or a missing edition all end as false through the `==
            // true`.
            it.downloadedEditionsProvider?.downloadedEditions()?.contains(edition?.uuid)
        } == true

    /**
     * Is everything, all elements downloaded.
     */
    val isFullyDownloaded: Boolean
        get() {
            val states = mutableSetOf<State>().apply {
                if (remoteBook.hasAudio) add(audiobookState)
                if (remoteBook.hasEpub) add(epubState)
                if (remoteBook.hasEdition) add(editionState)
            }

            // An entry with none of audio, epub or edition counts as fully downloaded. The set
            // holds each distinct state once, so {DOWNLOADED, DOWNLOADING} gives false and
            // {DOWNLOADED} gives true. Presence is taken from hasAudio here, not hasAudiobook.
            return if (states.isEmpty()) true else states.none { it != State.DOWNLOADED }
        }

    /**
     * Is anything, any element being downloaded.
     */
    val isAnythingDownloading: Boolean
        get() = epubState == State.DOWNLOADING || audiobookState == State.DOWNLOADING || editionState == State.DOWNLOADING

    /**
     * Launcher intent for a correct activity for the epub content.
     */
    fun epubIntent(context: Context): Intent? {
        // Null when no epub is stored.
        return epub?.intentForReadingActivity(context)
    }

    /**
     * Get an existing player for the audiobook.
     */
    fun existingAudiobookPlayer(): AudiobookPlayer? {
        // Without an audiobook the delegate is not asked and the result is null.
        return delegate.existingAudiobookPlayer(audiobook ?: return null)
    }

    /**
     * Launcher intent for a correct activity for the audiobook content.
     */
    fun audiobookIntent(context: Context, position: Position? = null): Intent? {
        // Null when no audiobook is stored. position is passed on to the player intent unchanged.
        return audiobook?.intentForPlayerActivity(context, position)
    }

    /**
     * Open the book edition.
     */
    fun openEdition(context: Context, completion: ((OpenError?) -> Unit)) {
        // Both getters are read once. edition follows remoteBook, which may be replaced, and
        // editions asks the delegate on every access.
        val editionToOpen = edition
        val editions = editions

        // A missing editions source and a missing edition both report EDITION_NOT_FOUND, and the
        // completion is called at once, before this method returns.
        if (editions == null) {
            completion(OpenError.EDITION_NOT_FOUND)
            return
        }

        if (editionToOpen == null) {
            completion(OpenError.EDITION_NOT_FOUND)
            return
        }

        editions.editionPresenter.openEdition(editionToOpen.uuid, context, completion)
    }

    private var isGettingEpubDownloadInfo = false
    private var isGettingAudiobookDownloadInfo = false
    private var isGettingEditionDownloadInfo = false
    /**
     * Linked sets keep notifications in registration order, and adding a listener twice has no
     * effect, so one removal always unregisters it.
     */
    private val epubListeners = linkedSetOf<Listener>()
    private val audiobookListeners = linkedSetOf<Listener>()
    private val editionListeners = linkedSetOf<Listener>()
    private var epubDownload: BookDownload? = null
    private var audiobookDownload: BookDownload? = null
    private var editionDownload: BookDownload? = null

    /**
     * Add epub listener.
     */
    fun addEpubListener(listener: Listener) {
        epubListeners.add(listener)
    }

    /**
     * Remove epub listener.
     */
    fun removeEpubListener(listener: Listener) {
        epubListeners.remove(listener)
    }

    /**
     * Add audiobook listener.
     */
    fun addAudiobookListener(listener: Listener) {
        audiobookListeners.add(listener)
    }

    /**
     * Remove audiobook listener.
     */
    fun removeAudiobookListener(listener: Listener) {
        audiobookListeners.remove(listener)
    }

    /**
     * Add edition listener.
     */
    fun addEditionListener(listener: Listener) {
        editionListeners.add(listener)
    }

    /**
     * Remove edition listener.
     */
    fun removeEditionListener(listener: Listener) {
        editionListeners.remove(listener)
    }

    /**
     * Initiate loading for epub if epub loading hasn't been initiated already.
     */
    fun startLoadingEpub(userInfo: Any? = null) {
        val epub = delegate.getOrCreateEpub(guid)

        if (epub == null) {
            notifyOnLoadStartFailed(epubListeners, userInfo)

            return
        }

        when (epub.diskState) {
            Book.DiskState.UNDOWNLOADED -> {
                // not downloaded yet, start
                startDownloadingEpub(epub, userInfo)
            }
            // While a load is in progress, a repeated call pauses it instead of restarting it, so
            // this method toggles between download and pause.
            Book.DiskState.PARTIALLY_DOWNLOADED -> {
                if (epub.loadingState == null) {
                    // have to init, do fetch
                    startDownloadingEpub(epub, userInfo)
                } else {
                    // loading is in progress, stop it
                    epub.stopLoading()
                }
            }
            Book.DiskState.DOWNLOADED -> {
                // all set
                notifyOnLoadCompleted(epubListeners, userInfo)
            }
            else -> {}
        }
    }

    private fun startDownloadingEpub(epub: Book, userInfo: Any?) {
        val bookDownload = BookDownload(
            guid = guid,
            kind = kind,
            downloadRequirements = delegate.downloadRequirements(),
            isFreelyAvailable = remoteBook.isFreelyAvailable,
            epub = epub,
            listener = object : BookDownload.Listener {
                override fun onDownloadWillStart() {
                    // The flag is set only between "will start" and the next callback; every other
                    // callback clears it. It feeds epubState, so the state shows loading while
                    // download info is fetched, before any bytes arrive.
                    isGettingEpubDownloadInfo = true
                    notifyOnLoadWillStart(epubListeners, userInfo)
                }

                override fun onDownloadDidStart(book: Any) {
                    isGettingEpubDownloadInfo = false
                    notifyOnLoadDidStart(epubListeners, userInfo)
                }

                // A changed remote version replaces the stored epub: the old one is deleted and a
                // fresh one for the same guid is handed back to the download. Throws if the
                // delegate cannot create it. Listeners get no event for this.
                override fun onVersionUpdated(book: Any): Book {
                    isGettingEpubDownloadInfo = false
                    delegate.deleteEpub(book as Book)
                    return delegate.getOrCreateEpub(guid) ?: throw IllegalStateException("could not create epub")
                }

                override fun onDownloadProgress() {
                    isGettingEpubDownloadInfo = false
                    notifyOnDownloadProgress(epubListeners, userInfo)
                }

                override fun onChangedPresentationState() {
                    isGettingEpubDownloadInfo = false
                    notifyOnChangedPresentationState(epubListeners, userInfo)
                }

                override fun onDownloadCompleted() {
                    isGettingEpubDownloadInfo = false
                    epubDownload = null
                    notifyOnLoadCompleted(epubListeners, userInfo)
                }

                override fun onDownloadStopped() {
                    isGettingEpubDownloadInfo = false
                    epubDownload = null
                    notifyOnLoadStopped(epubListeners, userInfo)
                }

                override fun onDownloadFailed(failureReason: FailureReason) {
                    isGettingEpubDownloadInfo = false
                    epubDownload = null
                    notifyOnLoadFailed(epubListeners, failureReason, userInfo)
                }
            }
        )

        bookDownload.startDownload()
        epubDownload = bookDownload
    }

    /**
     * Initiate loading for audiobook and download the full audiobook if audiobook loading hasn't been initiated already.
     */
    fun startLoadingAudiobook(userInfo: Any? = null) {
        val audiobook = delegate.getOrCreateAudiobook(guid)

        if (audiobook == null) {
            notifyOnLoadStartFailed(audiobookListeners, userInfo)

            return
        }

        when (audiobook.diskState) {
            // A created but never fetched audiobook and an undownloaded one both start a full
            // download.
            Audiobook.DiskState.CREATED, Audiobook.DiskState.UNDOWNLOADED -> {
                // not downloaded yet, start
                startLoadingAudiobook(audiobook, true, userInfo)
            }
            Audiobook.DiskState.PARTIALLY_DOWNLOADED -> {
                if (audiobook.loadingState == null) {
                    // have to init, do fetch
                    startLoadingAudiobook(audiobook, true, userInfo)
                } else {
                    // Keeps the files already on disk, so the content stays PARTIALLY_DOWNLOADED
                    // rather than being removed.
                    audiobook.stopLoading(stopPlayer = false)
                }
            }
            Audiobook.DiskState.DOWNLOADED -> {
                // all set
                notifyOnLoadCompleted(audiobookListeners, userInfo)
            }
            else -> {}
        }
    }

    /**
     * Initiate loading for audiobook and only download the audiobook metadata to allow streaming.
     */
    fun startLoadingAudiobookForStreaming() {
        // Streaming loads fetch only what playback needs, without the full audio, and carry no
        // userInfo to listeners.
        val audiobook = delegate.getOrCreateAudiobook(guid)

        if (audiobook == null) {
            notifyOnLoadStartFailed(audiobookListeners, null)

            return
        }

        startLoadingAudiobook(audiobook, false, null)
    }

    private fun startLoadingAudiobook(audiobook: Audiobook, downloadTheFullAudio: Boolean, userInfo: Any?) {
        // Only one audiobook download runs at a time. A second request, full or streaming, is
        // dropped with a debug log and no listener is told, so a full download asked for during a
        // streaming load does not start.
        if (audiobookDownload != null) {
            Log.debug { "Already loading" }

            return
        }

        val bookDownload = BookDownload(
            guid = guid,
            kind = kind,
            downloadRequirements = delegate.downloadRequirements(),
            isFreelyAvailable = remoteBook.isFreelyAvailable,
            audiobook = audiobook,
            downloadFullAudiobook = downloadTheFullAudio,
            listener = object : BookDownload.Listener {
                override fun onDownloadWillStart() {
                    isGettingAudiobookDownloadInfo = true
                    notifyOnLoadWillStart(audiobookListeners, userInfo)
                }

                override fun onDownloadDidStart(book: Any) {
                    isGettingAudiobookDownloadInfo = false
                    notifyOnLoadDidStart(audiobookListeners, userInfo)
                    // If the audiobook is already presentable when the download starts, listeners
                    // get an extra presentation-state event right after the start event.
                    if ((book as Audiobook).presentationState == Audiobook.PresentationState.PRESENTABLE) {
                        notifyOnChangedPresentationState(audiobookListeners, userInfo)
                    }
                }

                // Same replacement as for epubs, but the old audiobook is handed to
                // deleteAudiobook(Audiobook) and the new one is looked up by that audiobook's
                // guid.
                override fun onVersionUpdated(book: Any): Audiobook {
                    isGettingAudiobookDownloadInfo = false
                    delegate.deleteAudiobook(book as Audiobook)

                    return delegate.getOrCreateAudiobook(book.guid) ?: throw IllegalStateException("could not create audiobook")
                }

                override fun onDownloadProgress() {
                    isGettingAudiobookDownloadInfo = false
                    notifyOnDownloadProgress(audiobookListeners, userInfo)
                }

                override fun onChangedPresentationState() {
                    isGettingAudiobookDownloadInfo = false
                    notifyOnChangedPresentationState(audiobookListeners, userInfo)
                }

                override fun onDownloadCompleted() {
                    isGettingAudiobookDownloadInfo = false
                    disposeAudiobookDownload()
                    notifyOnLoadCompleted(audiobookListeners, userInfo)
                }

                override fun onDownloadStopped() {
                    isGettingAudiobookDownloadInfo = false
                    disposeAudiobookDownload()
                    notifyOnLoadStopped(audiobookListeners, userInfo)
                }

                override fun onDownloadFailed(failureReason: FailureReason) {
                    isGettingAudiobookDownloadInfo = false
                    disposeAudiobookDownload()
                    notifyOnLoadFailed(audiobookListeners, failureReason, userInfo)
                }
            }
        )

        bookDownload.startDownload()
        audiobookDownload = bookDownload;
    }

    /**
     * Audiobook downloads are disposed before being dropped; epub and edition downloads are only
     * set to null.
     */
    private fun disposeAudiobookDownload() {
        audiobookDownload?.dispose()
        audiobookDownload = null
    }

    /**
     * Initiate loading for edition if edition loading hasn't been initiated already.
     */
    fun startLoadingEdition(userInfo: Any? = null) {
        val editions = editions

        if (editions == null) {
            notifyOnLoadStartFailed(editionListeners, userInfo)

            return
        }

        val downloadedEditions = editions.downloadedEditionsProvider.downloadedEditions()

        // Already downloaded editions finish at once with a completion event and no download. The
        // `== true` treats a null list as not downloaded.
        if (downloadedEditions?.contains(edition?.uuid) == true) {
            notifyOnLoadCompleted(editionListeners, userInfo)

            return
        }

        val bookDownload = BookDownload(
            guid = guid,
            kind = kind,
            downloadRequirements = delegate.downloadRequirements(),
            isFreelyAvailable = remoteBook.isFreelyAvailable,
            edition = edition,
            editions = editions,
            listener = object : BookDownload.Listener {
                override fun onDownloadWillStart() {
                    isGettingEditionDownloadInfo = true
                    notifyOnLoadWillStart(editionListeners, userInfo)
                }

                override fun onDownloadDidStart(book: Any) {
                    isGettingEditionDownloadInfo = false
                    notifyOnLoadDidStart(editionListeners, userInfo)
                }

                // Editions are not replaced on a version change; the same object is handed back
                // and nothing is deleted.
                override fun onVersionUpdated(book: Any): Any {
                    isGettingEditionDownloadInfo = false

                    return book
                }

                override fun onDownloadProgress() {
                    isGettingEditionDownloadInfo = false
                    notifyOnDownloadProgress(editionListeners, userInfo)
                }

                override fun onChangedPresentationState() {
                    isGettingEditionDownloadInfo = false
                    notifyOnChangedPresentationState(editionListeners, userInfo)
                }

                override fun onDownloadCompleted() {
                    isGettingEditionDownloadInfo = false
                    editionDownload = null
                    notifyOnLoadCompleted(editionListeners, userInfo)
                }

                override fun onDownloadStopped() {
                    isGettingEditionDownloadInfo = false
                    editionDownload = null
                    notifyOnLoadStopped(editionListeners, userInfo)
                }

                override fun onDownloadFailed(failureReason: FailureReason) {
                    isGettingEditionDownloadInfo = false
                    editionDownload = null
                    notifyOnLoadFailed(editionListeners, failureReason, userInfo)
                }
            }
        )

        bookDownload.startDownload()
        editionDownload = bookDownload
    }

    /**
     * Stop all ongoing and pending loadings of epub content.
     */
    fun stopLoadingEpub() {
        // The download is read into a local before the field is cleared. The flag is cleared
        // before cancel, so a state read from a callback fired by cancel no longer reports
        // fetching info.
        val epubDownload = epubDownload

        isGettingEpubDownloadInfo = false

        epubDownload?.cancel()
        this.epubDownload = null
    }

    /**
     * Stop all ongoing and pending loadings of audiobook content.
     */
    fun stopLoadingAudiobook() {
        val audiobookDownload = audiobookDownload

        isGettingAudiobookDownloadInfo = false

        audiobookDownload?.cancel()
        // If cancel already led to onDownloadStopped, the field is null by now and this call does
        // nothing further.
        disposeAudiobookDownload()
    }

    /**
     * Stop all ongoing and pending loadings of edition content.
     */
    fun stopLoadingEdition() {
        val editionDownload = editionDownload

        isGettingEditionDownloadInfo = false

        editionDownload?.cancel()
        this.editionDownload = null
    }

    /**
     * Stop all ongoing and pending loadings of any of the content.
     */
    fun stopLoading() {
        // Each media kind is stopped on its own; stopping one does not depend on another having a
        // download.
        stopLoadingEpub()
        stopLoadingAudiobook()
        stopLoadingEdition()
    }

    /**
     * Remove epub content.
     */
    fun deleteEpub() {
        delegate.deleteEpub(guid)
    }

    /**
     * Remove audiobook content.
     */
    fun deleteAudiobook() {
        delegate.deleteAudiobook(guid)
    }

    /**
     * Remove edition content.
     */
    fun deleteEdition() {
        // Does nothing when the remote book has no edition.
        delegate.deleteEdition(edition ?: return)
    }

    /**
     * Remove all content of all media kinds.
     */
    fun delete() {
        delegate.delete(guid)
    }

    /**
     * Playback info of the audiobook at a specific position, or [PositionPlaybackNotAvailable] if there is none.
     */
    fun playbackInfoAtPosition(position: Position): PositionPlaybackInfo {
        // With no stored audiobook the result is [PositionPlaybackNotAvailable] instead of null.
        return audiobook?.playbackInfoAtPosition(position) ?: PositionPlaybackNotAvailable
    }

    private fun notifyOnLoadStartFailed(listeners: Set<Listener>, userInfo: Any?) {
        // A copy is taken before iterating, so a listener may add or remove itself, or others,
        // from inside its callback without a ConcurrentModificationException; such changes only
        // take effect on the next notification.
        listeners.toSet().forEach {
            it.onLoadStartFailed(this, userInfo)
        }
    }

    private fun notifyOnLoadWillStart(listeners: Set<Listener>, userInfo: Any?) {
        listeners.toSet().forEach {
            it.onLoadWillStart(this, userInfo)
        }
    }

    private fun notifyOnLoadDidStart(listeners: Set<Listener>, userInfo: Any?) {
        listeners.toSet().forEach {
            it.onLoadDidStart(this, userInfo)
        }
    }

    private fun notifyOnDownloadProgress(listeners: Set<Listener>, userInfo: Any?) {
        listeners.toSet().forEach {
            it.onDownloadProgress(this, userInfo)
        }
    }

    private fun notifyOnChangedPresentationState(listeners: Set<Listener>, userInfo: Any?) {
        listeners.toSet().forEach {
            it.onChangedPresentationState(this, userInfo)
        }
    }

    private fun notifyOnLoadCompleted(listeners: Set<Listener>, userInfo: Any?) {
        listeners.toSet().forEach {
            it.onLoadCompleted(this, userInfo)
        }
    }

    private fun notifyOnLoadStopped(listeners: Set<Listener>, userInfo: Any?) {
        listeners.toSet().forEach {
            it.onLoadStopped(this, userInfo)
        }
    }

    private fun notifyOnLoadFailed(listeners: Set<Listener>, failureReason: FailureReason, userInfo: Any?) {
        listeners.toSet().forEach {
            it.onLoadFailed(this, failureReason, userInfo)
        }
    }

    /**
     * Every state getter is evaluated here, so each call queries the delegate for the epub, the
     * audiobook and the editions.
     */
    override fun toString(): String {
        return "BookLibraryEntry(guid=$guid, " +
                "epubState=$epubState, epubLoadingState=$epubLoadingState, epubPresentationState=$epubPresentationState, " +
                "audiobookState=$audiobookState, audiobookLoadingState=$audiobookLoadingState, audiobookPresentationState=$audiobookPresentationState, " +
                "editionState=$editionState, editionLoadingState=$editionLoadingState, editionPresentationState=$editionPresentationState)"
    }

    /**
     * userInfo is the value given to the start call that led to the event, passed back unchanged;
     * stop calls pass none.
     */
    interface Listener {
        fun onChangedPresentationState(bookLibraryEntry: BookLibraryEntry, userInfo: Any?)
        fun onDownloadProgress(bookLibraryEntry: BookLibraryEntry, userInfo: Any?)
        fun onLoadCompleted(bookLibraryEntry: BookLibraryEntry, userInfo: Any?)
        fun onLoadDidStart(bookLibraryEntry: BookLibraryEntry, userInfo: Any?)
        fun onLoadFailed(bookLibraryEntry: BookLibraryEntry, failureReason: FailureReason, userInfo: Any?)
        fun onLoadStartFailed(bookLibraryEntry: BookLibraryEntry, userInfo: Any?)
        fun onLoadStopped(bookLibraryEntry: BookLibraryEntry, userInfo: Any?)
        fun onLoadWillStart(bookLibraryEntry: BookLibraryEntry, userInfo: Any?)
    }

    /**
     * Supplies stored content by guid and performs deletions. A null from a getter means that
     * content is not available, and the start methods then send onLoadStartFailed.
     */
    interface Delegate {
        fun audiobook(guid: Guid): Audiobook?
        fun delete(guid: Guid)
        fun deleteAudiobook(audiobook: Audiobook)
        fun deleteAudiobook(guid: Guid)
        fun deleteEdition(edition: Edition)
        fun deleteEpub(epub: Book)
        fun deleteEpub(guid: Guid)
        fun downloadRequirements(): BookDownload.DownloadRequirements
        fun editions(): Editions?
        fun epub(guid: Guid): Book?
        fun existingAudiobookPlayer(audiobook: Audiobook): AudiobookPlayer?
        fun getOrCreateAudiobook(guid: Guid): Audiobook?
        fun getOrCreateEpub(guid: Guid): Book?
    }

    enum class PresentationState {
        /**
         * Content cannot be presented.
         */
        NOT_PRESENTABLE,

        /**
         * Content can be presented.
         */
        PRESENTABLE
    }

    enum class State {
        /**
         * Content has not been created at all to disk.
         */
        NOT_CREATED,

        /**
         * Content has been created but isn't yet downloaded.
         */
        UNDOWNLOADED,

        /**
         * Content has been created, download was initialized but it wasn't completed (download is either paused or otherwise interrupted)
         */
        PARTIALLY_DOWNLOADED,

        /**
         * Content is being currently downloaded.
         */
        DOWNLOADING,

        /**
         * All content is locally available.
         */
        DOWNLOADED
    }

    companion object {
        /**
         * Is the state considered to be on disk? I.e. if the content is either partially downloaded, being downloaded or downloaded.
         */
        fun isOnDisk(state: State): Boolean = state != State.NOT_CREATED && state != State.UNDOWNLOADED
    }
}
