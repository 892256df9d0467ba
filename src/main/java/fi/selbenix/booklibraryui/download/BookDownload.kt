/*
 * Downloads one media item, identified by a guid, from one of three sources: an epub Book, an
 * Audiobook, or an Edition resolved through Editions. For a Book or an Audiobook, the code first
 * fetches DownloadInfo through BookDownloadInfoDownload. If the stored version differs, it may
 * swap in a replacement from listener.onVersionUpdated. It then starts, resumes or skips the
 * download according to the item's disk state. An Edition goes to the edition presenter, with one
 * retry after a feed refresh. All progress and results go to the single Listener, and cancel()
 * sets a flag that silences late DownloadInfo callbacks.
 */
package fi.selbenix.booklibraryui.download

import fi.selbenix.booklibraryui.BookLibraryUrlProvider
import fi.selbenix.booklibraryui.Edition
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.ItemMetadata
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.feed.DownloadInfo
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.editions.Editions
import fi.selbenix.rxjava.disposables.Disposable

/**
 * epub, audiobook and edition are vars because a version update can replace the epub or audiobook
 * in place, so later calls such as cancel() act on the replacement.
 */
class BookDownload(
    private val guid: Guid,
    private val kind: MediaKind,
    private val downloadRequirements: DownloadRequirements,
    private val isFreelyAvailable: Boolean,
    private var epub: Book? = null,
    private var audiobook: Audiobook? = null,
    private var downloadFullAudiobook: Boolean = true,
    private var edition: Edition? = null,
    private var editions: Editions? = null,
    private val coverInfoProvider: CoverInfoProvider? = null,
    private val listener: Listener,
) {

    /**
     * An edition counts only when editions is also present. For example, epub alone passes, epub
     * plus audiobook throws, and all three together pass because three is odd.
     */
    init {
        // An odd number of the sources (epub, audiobook, edition with editions) must be given
        check((edition != null && editions != null) xor (epub != null) xor (audiobook != null))
    }

    /**
     * The setter is internal and nothing in this class assigns it, so its value comes only from
     * other code in the module.
     */
    var editionLoadingState: Edition.LoadingState? = null
        internal set
    /**
     * Holds the handle returned by the edition presenter; cancel() cancels it and then clears it.
     */
    internal var downloadingEdition: Cancelable? = null
    /**
     * Set by cancel() and never reset. It is checked only in the DownloadInfo callbacks, not in
     * audiobook events or edition callbacks.
     */
    private var isCancelled = false
    /**
     * Holds the audiobook event subscription; it stays live until dispose() is called, even after
     * cancel().
     */
    private var audiobookDisposable: Disposable? = null

    interface Listener {
        fun onDownloadDidStart(book: Any)
        fun onDownloadWillStart()
        fun onDownloadProgress()
        fun onChangedPresentationState()
        fun onDownloadCompleted()
        fun onDownloadStopped()
        fun onDownloadFailed(failureReason: FailureReason)
        fun onVersionUpdated(book: Any): Any?
    }

    data class DownloadRequirements(
        val urlProvider: BookLibraryUrlProvider,
        val downloadFactory: UrlDownloadFactory,
        val downloadQueue: IUrlDownloadQueue,
        val tokenProvider: TokenProvider,
        val coverInfoProvider: ProviderSingleWrapper<CoverInfoProvider>,
    )

    /**
     * Starts every source that was given, in the order epub, audiobook, edition, so when all three
     * pass the init check, all three downloads run.
     */
    fun startDownload() {
        epub?.let { startDownloadingEpub(guid, kind, it, listener) }
        audiobook?.let { startDownloadingAudiobook(guid, kind, it, listener) }
        edition?.let { startDownloadingEdition(it, listener) }
    }

    /**
     * Only ends the audiobook event subscription; it does not stop any loading, which is what
     * cancel() is for.
     */
    fun dispose() {
        audiobookDisposable?.dispose()
    }

    private fun startDownloadingEpub(guid: Guid, kind: MediaKind, epub: Book, listener: Listener) {
        // A new info downloader is made for each call, and its listener may be called after this
        // method has returned.
        BookDownloadInfoDownload(downloadRequirements).downloadInfoForGuid(
            guid,
            kind,
            isFreelyAvailable,
            object : BookDownloadInfoDownload.Listener {
                override fun onDownloadFailed(failureReason: FailureReason) {
                    if (isCancelled) return
                    listener.onDownloadFailed(failureReason)
                }

                override fun onDownloadCompleted(downloadInfo: DownloadInfo, token: String?) {
                    if (isCancelled) return

                    val updatedEpub = updateEpubIfNeeded(epub, downloadInfo, listener)
                    if (updatedEpub != null) {
                        this@BookDownload.epub = updatedEpub
                    }

                    val effectiveEpub = updatedEpub ?: epub
                    listener.onDownloadDidStart(effectiveEpub)
                    startDownloadingEpub(effectiveEpub, guid, downloadInfo, listener)
                }
            }
        )

        // This is reported once the info request has been issued, not after the request completes.
        listener.onDownloadWillStart()
    }

    /**
     * Returns a replacement only when the stored version is known and differs from the server's.
     * For example, a stored version of 3 with info version 4 asks the listener for a new Book. A
     * null stored version skips the check, and a listener result that is not a Book gives null,
     * which keeps the original.
     */
    private fun updateEpubIfNeeded(epub: Book, downloadInfo: DownloadInfo, listener: Listener): Book? {
        val epubVersion = epub.version ?: return null
        if (epubVersion != downloadInfo.version) {
            Log.debug { "Epub '${epub.guid}' updated, replacing" }
            return listener.onVersionUpdated(epub) as? Book
        }
        return null
    }

    /**
     * Both key and iv are required in every case, so even an already downloaded book fails here if
     * either one is missing.
     */
    private fun startDownloadingEpub(epub: Book, guid: Guid, downloadInfo: DownloadInfo, listener: Listener) {
        val downloadKey = downloadInfo.key
        val downloadIv = downloadInfo.iv

        if (downloadKey == null || downloadIv == null) {
            listener.onDownloadFailed(FailureReason.MissingMetadata("Missing key and/or iv"))
            return
        }

        // The listener is attached before any start or continue call, so events raised during
        // those calls have a receiver.
        epub.listener = StartDownloadingEpubListener(epub, listener)
        when (epub.diskState) {
            Book.DiskState.UNDOWNLOADED -> {
                epub.startDownload(
                    downloadInfo.url,
                    downloadInfo.version,
                    downloadKey,
                    downloadIv,
                )
            }

            Book.DiskState.PARTIALLY_DOWNLOADED -> {
                epub.continueDownload(downloadKey, downloadIv)
            }

            // No new transfer starts; completion is reported at once. Disk states not handled here
            // produce no callback at all.
            Book.DiskState.DOWNLOADED -> {
                Log.warn { "Book $guid already downloaded" }
                listener.onDownloadCompleted()
            }

            else -> {}
        }
    }

    private fun startDownloadingAudiobook(
        guid: Guid,
        kind: MediaKind,
        audiobook: Audiobook,
        listener: Listener
    ) {
        // Same flow as the epub path, except that the token from the info response is carried
        // through to the audiobook's start or continue call.
        BookDownloadInfoDownload(downloadRequirements).downloadInfoForGuid(
            guid,
            kind,
            isFreelyAvailable,
            object : BookDownloadInfoDownload.Listener {
                override fun onDownloadCompleted(downloadInfo: DownloadInfo, token: String?) {
                    if (isCancelled) return

                    val updatedAudiobook = updateAudiobookIfNeeded(audiobook, downloadInfo, listener)
                    if (updatedAudiobook != null) {
                        this@BookDownload.audiobook = updatedAudiobook
                    }

                    val effectiveAudiobook = updatedAudiobook ?: audiobook
                    listener.onDownloadDidStart(effectiveAudiobook)
                    startDownloadingAudiobook(effectiveAudiobook, guid, downloadInfo, token, listener)
                }

                override fun onDownloadFailed(failureReason: FailureReason) {
                    if (isCancelled) return
                    listener.onDownloadFailed(failureReason)
                }
            }
        )

        listener.onDownloadWillStart()
    }

    /**
     * Same rule as updateEpubIfNeeded: null means keep the current audiobook.
     */
    private fun updateAudiobookIfNeeded(
        audiobook: Audiobook,
        downloadInfo: DownloadInfo,
        listener: Listener
    ): Audiobook? {
        val audiobookVersion = audiobook.version ?: return null
        if (audiobookVersion != downloadInfo.version) {
            Log.debug { "Audiobook '${audiobook.guid}' updated, replacing" }
            return listener.onVersionUpdated(audiobook) as? Audiobook
        }
        return null
    }

    private fun startDownloadingAudiobook(
        audiobook: Audiobook,
        guid: Guid,
        downloadInfo: DownloadInfo,
        token: String?,
        listener: Listener,
    ) {
        // A null or empty item list fails before any subscription or metadata work is done.
        val audioItems = downloadInfo.audioItems
        if (audioItems.isNullOrEmpty()) {
            listener.onDownloadFailed(FailureReason.MissingMetadata("No audio items received"))
            return
        }

        // Per-track covers are looked up only for albums and playlists; books pass a null cover
        // URL for each track.
        val coverProvider = when (downloadInfo.kind) {
            MediaKind.BOOK -> null
            MediaKind.ALBUM, MediaKind.PLAYLIST -> downloadRequirements.coverInfoProvider.get()
        }

        // Items lacking a guid or an audio asset are dropped here. The size check below turns any
        // dropped item into a failure of the whole download: for example, 10 items received with 9
        // valid yields "9 valid items vs 10 received".
        val itemMetadata = audioItems.mapNotNull { item ->
            val trackGuid = item.guid ?: return@mapNotNull null
            val itemAudioAsset = item.audioAsset ?: return@mapNotNull null
            ItemMetadata(
                item.title,
                item.artist,
                trackGuid,
                coverProvider?.coverInfoForTrack(trackGuid)?.url,
                itemAudioAsset
            )
        }
        if (!RAssert.assert(itemMetadata.size == audioItems.size)) {
            val message = "Item metadata size mismatch: ${itemMetadata.size} valid items vs ${audioItems.size} received"
            listener.onDownloadFailed(FailureReason.MissingMetadata(message))
            return
        }

        // Books take the author and albums or playlists take the artist, and a missing value
        // becomes an empty string.
        val author = when (downloadInfo.kind) {
            MediaKind.BOOK -> downloadInfo.author
            MediaKind.ALBUM, MediaKind.PLAYLIST -> downloadInfo.artist
        }.orEmpty()

        // The subscription is made before metadata creation and before the download starts, so
        // state events raised by those calls are delivered. It is replaced on each call without
        // disposing the previous one.
        audiobookDisposable = audiobook.events.subscribe { event ->
            when (event) {
                is Audiobook.Event.DiskStateChanged -> {
                    Log.verbose { "Disk state changed: ${audiobook.diskState}" }
                }

                is Audiobook.Event.PresentationStateChanged -> {
                    Log.verbose { "Presentation state changed: ${audiobook.presentationState}" }
                    listener.onChangedPresentationState()
                    // In partial mode, completion is signalled when the audiobook becomes
                    // presentable rather than when loading succeeds. It can fire again on each
                    // later presentation event while the audiobook is still presentable.
                    if (!downloadFullAudiobook && audiobook.presentationState == Audiobook.PresentationState.PRESENTABLE) {
                        listener.onDownloadCompleted()
                    }
                }

                is Audiobook.Event.LoadingStateChanged -> {
                    Log.verbose { "Loading state changed: ${audiobook.loadingState}" }
                    listener.onDownloadProgress()
                }

                is Audiobook.Event.LoadingSucceeded -> {
                    Log.verbose { "Loading succeeded" }
                    listener.onDownloadCompleted()
                }

                is Audiobook.Event.LoadingStopped -> {
                    Log.verbose { "Loading stopped" }
                    listener.onDownloadStopped()
                }

                is Audiobook.Event.LoadingFailed -> {
                    Log.error(event.error)
                    listener.onDownloadFailed(FailureReason.BookDownloadFailed)
                }
            }
        }

        // Metadata is written only for a freshly created audiobook; creating it is expected to
        // move the disk state out of CREATED, which the check below enforces.
        if (audiobook.diskState == Audiobook.DiskState.CREATED) {
            val createdMetadata = audiobook.createMetadata(
                itemMetadata,
                downloadInfo.version,
                downloadInfo.title,
                author,
                downloadInfo.audioCoverUrl,
                downloadInfo.isMusic,
            )
            if (!RAssert.assert(createdMetadata)) {
                listener.onDownloadFailed(FailureReason.BookDownloadFailed)
                return
            }
        }

        if (!RAssert.assert(audiobook.diskState != Audiobook.DiskState.CREATED)) {
            listener.onDownloadFailed(FailureReason.BookDownloadFailed)
            return
        }

        // When downloadFullAudiobook is false, nothing is started here, and completion depends on
        // the presentation event handled above.
        if (downloadFullAudiobook) {
            when (audiobook.diskState) {
                Audiobook.DiskState.UNDOWNLOADED -> {
                    audiobook.startDownload(token)
                }

                Audiobook.DiskState.PARTIALLY_DOWNLOADED -> {
                    audiobook.continueDownload(token)
                }

                Audiobook.DiskState.DOWNLOADED -> {
                    Log.warn { "Book $guid already downloaded" }
                    listener.onDownloadCompleted()
                }

                Audiobook.DiskState.CREATED -> {
                    Log.warn { "Expected `UNDOWNLOADED`!" }
                    listener.onDownloadFailed(FailureReason.BookDownloadFailed)
                }

                else -> {}
            }
        }
    }

    /**
     * Without editions the download fails with Other. Otherwise the edition is tried once; if the
     * presenter returns null, the feed is refreshed and the edition is tried one more time, and a
     * second null reports MissingMetadata.
     */
    private fun startDownloadingEdition(edition: Edition, listener: Listener) {
        val localEditions = editions
        if (localEditions == null) {
            listener.onDownloadFailed(FailureReason.Other)
            return
        }
        val downloading = downloadEdition(localEditions, edition, listener)
        if (downloading != null) {
            downloadingEdition = downloading
        } else {
            // downloadingEdition is assigned inside the refresh callback, so a cancel() that runs
            // before the callback fires has no handle to cancel yet.
            localEditions.updateFeed {
                downloadingEdition = downloadEdition(localEditions, edition, listener)
                if (downloadingEdition == null) {
                    listener.onDownloadFailed(FailureReason.MissingMetadata("Edition not found or already downloaded"))
                }
            }
        }
    }

    /**
     * Each attempt creates a fresh callback that is given both the listener and this BookDownload.
     */
    private fun downloadEdition(editions: Editions, edition: Edition, listener: Listener): Cancelable? {
        return editions.editionPresenter.downloadEdition(
            edition.uuid,
            EditionDownloadCallback(listener, this),
        )
    }

    /**
     * Loading is stopped only for sources whose loadingState is non-null. The flag also drops any
     * DownloadInfo result still pending, so no later start or failure is reported from that path.
     */
    fun cancel() {
        isCancelled = true
        val currentEpub = epub
        if (currentEpub != null && currentEpub.loadingState != null) {
            currentEpub.stopLoading()
        }
        val currentAudiobook = audiobook
        if (currentAudiobook != null && currentAudiobook.loadingState != null) {
            currentAudiobook.stopLoading(false)
        }

        downloadingEdition?.cancel()
        downloadingEdition = null
    }

}
