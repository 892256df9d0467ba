/*
 * Models one audiobook or music album: its metadata, download progress and table of contents, kept
 * in step with a track store and a cover image store. createMetadata turns item metadata into an
 * album and tracks, and startDownload or continueDownload then subscribes to the track store's
 * progress stream. Each progress value updates the loading state, and disk-state or TOC changes
 * are republished through events and tocUpdate. The disk state is recomputed from per-track store
 * states on every read. Several entry points check invalidation through RAssert and return a
 * fallback once invalidate has run, which also completes both subjects.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.content.Intent
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.unsafeCast
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.io.File
import java.net.URL

@Suppress("ComplexMethod", "ComplexCondition")
class Audiobook(
    val guid: Guid,
    tracks: List<Track>?,
    album: Album?,
    private val trackStore: TrackStore,
    private val coverImageStore: CoverImageStore
) {

    /**
     * Posted through events; every case is a singleton except LoadingFailed, which carries the
     * error that ended the download.
     */
    sealed class Event {
        internal object DiskStateChanged : Event()
        internal object PresentationStateChanged : Event()
        internal object LoadingStateChanged : Event()
        internal object LoadingSucceeded : Event()
        internal object LoadingStopped : Event()
        internal data class LoadingFailed(val error: Throwable) : Event()
    }

    /**
     * The first value sent during a download counts zero bytes against the summed byte lengths of
     * the tracks. Later values come from DownloadProgress.Progress.
     */
    data class LoadingState(
        val totalBytesDownloaded: Long,
        val totalExpectedByteLength: Long
    )

    /**
     * CREATED is reported only while the track list is empty; the other three states depend on how
     * many tracks the library's track store reports as Downloaded.
     */
    enum class DiskState {
        CREATED,
        UNDOWNLOADED,
        PARTIALLY_DOWNLOADED,
        DOWNLOADED
    }

    enum class PresentationState {
        UNPRESENTABLE,
        PRESENTABLE
    }

    /**
     * Subscribers receive only events posted after they subscribe, and the stream completes on
     * invalidate.
     */
    val events: Observable<Event> get() = eventPublisher
    /**
     * Only createMetadata and updateMetadata replace this, using the list returned by
     * trackStore.setTracks. A null constructor argument becomes an empty list, so the book starts
     * as CREATED and UNPRESENTABLE.
     */
    var tracks: List<Track> = tracks ?: emptyList()
        private set

    /**
     * Null both while no download is active and after invalidation, where RAssert also reports the
     * misuse.
     */
    val loadingState: LoadingState?
        get() {
            if (!RAssert.assert(!isInvalidated) { "Audiobook.loadingState: Object has been invalidated." }) {
                return null
            }
            return _loadingState
        }

    /**
     * Presentable just means at least one track exists; download status plays no part here.
     */
    val presentationState: PresentationState
        get() {
            if (!RAssert.assert(!isInvalidated) { "Audiobook.presentationState: Object has been invalidated." }) {
                return PresentationState.UNPRESENTABLE
            }
            return when (tracks.isNotEmpty()) {
                true -> PresentationState.PRESENTABLE
                false -> PresentationState.UNPRESENTABLE
            }
        }

    /**
     * May be null; then no track counts as downloaded and the cancel calls below do nothing.
     */
    private val library = AudiobookLibraryProvider.getLibrary()
    private var _loadingState: LoadingState? = null
    /**
     * Set while a progress subscription is active and cleared by doFinally or stopLoading.
     * createMetadata, continueDownload and stopLoading use it as their downloading guard.
     */
    private var progressDisposable: Disposable? = null
    private val eventPublisher: PublishSubject<Event> = PublishSubject.create()
    private val tocUpdateSubject = PublishSubject.create<Toc>()
    /**
     * Written as a side effect of reading diskState; updateStatesDueToDownloadProgress compares
     * against it to detect a change.
     */
    private var lastKnownDiskState = DiskState.CREATED
    internal var album: Album? = album
    private var isInvalidated: Boolean = false

    /**
     * Accepted only on a fresh book: not invalidated, not downloading and still CREATED. Returns
     * false and stores nothing if any item lacks a GUID; otherwise stores the album and tracks,
     * then fetches covers in the background.
     */
    fun createMetadata(
        items: List<ItemMetadata>,
        version: Int,
        title: String,
        author: String,
        coverUrl: URL?,
        isMusic: Boolean
    ): Boolean {
        if (!RAssert.assert(!isInvalidated) { "Audiobook.createMetadata: Object has been invalidated." }) {
            return false
        }
        if (!RAssert.assert(progressDisposable == null) { "Audiobook.createMetadata: Already downloading." }) {
            return false
        }
        if (!RAssert.assert(diskState == DiskState.CREATED) { "Audiobook.createMetadata: Unexpected disk state." }) {
            return false
        }

        val statics = generateMetadata(items, version, title, author, coverUrl, isMusic) ?: run {
            Log.error { "Could not generate metadata." }
            return false
        }
        album = trackStore.setAlbum(statics.first)
        tracks = trackStore.setTracks(statics.second)
        if (coverUrl != null) {
            // PresentationStateChanged is posted when the cover fetch ends, whether it succeeded
            // or failed.
            coverImageStore.fetchCoverImage(coverUrl).subscribe { _, error ->
                postOnChangedPresentationState()
                error?.let {
                    Log.error(error)
                }
            }
        }
        fetchTrackCoverImages(tracks)
        return true
    }

    /**
     * Requires an album set by createMetadata or updateMetadata; the result of
     * startOrContinueDownload is discarded here.
     */
    fun startDownload(token: String?) {
        if (!RAssert.assert(album != null) { "Audiobook.startDownload: No album." }) {
            return
        }
        startOrContinueDownload(token)
    }

    fun continueDownload(token: String?) {
        if (!RAssert.assert(!isInvalidated) { "Audiobook.continueDownload: Object has been invalidated." }) {
            return
        }
        if (!RAssert.assert(progressDisposable == null) { "Audiobook.continueDownload: Already downloading." }) {
            return
        }
        // Resuming needs at least one downloaded track but not all of them; covers are requested
        // again before the download restarts.
        if (!RAssert.assert(diskState == DiskState.PARTIALLY_DOWNLOADED) {
                "Audiobook.continueDownload: Unexpected disk state."
            }
        ) {
            return
        }
        // Logs explicitly when there is no album, so the let below always sees a non-null album.
        if (album == null) {
            Log.error("No album, download hasn't been started?")
            return
        }
        album?.let { album ->
            album.coverImageUrl?.let { url ->
                coverImageStore.fetchCoverImage(url).subscribe { _, error ->
                    postOnChangedPresentationState()
                    error?.let {
                        Log.error(error)
                    }
                }
            }
        }
        fetchTrackCoverImages(tracks)
        startOrContinueDownload(token)
    }

    /**
     * Cancels the album download in the library's track store and drops the progress subscription.
     * Then it clears the loading state and posts LoadingStateChanged, followed by LoadingStopped.
     */
    fun stopLoading(stopPlayer: Boolean) {
        if (!RAssert.assert(!isInvalidated) { "Audiobook.stopLoading: Object has been invalidated." }) {
            return
        }
        if (!RAssert.assert(progressDisposable != null) { "Audiobook.stopLoading: Already not loading." }) {
            return
        }
        library?.trackStore?.cancelAlbumDownload(guid)
        progressDisposable?.dispose()
        progressDisposable = null
        _loadingState = null
        if (stopPlayer) {
            // Invalidates this book's player only when one exists and has a current TOC entry.
            stopPlayerIfNeeded()
        }
        postOnChangedLoadingState()
        postOnStoppedLoading()
    }

    /**
     * Works in any disk state. Tracks whose GUIDs are missing from the new items are deleted from
     * the store before the new album and tracks replace them. The rebuilt TOC is then pushed to
     * tocUpdate.
     */
    fun updateMetadata(
        items: List<ItemMetadata>,
        version: Int,
        title: String,
        author: String,
        coverUrl: URL?,
        isMusic: Boolean
    ): Boolean {
        if (!RAssert.assert(!isInvalidated) { "Audiobook.updateMetadata: Object has been invalidated." }) {
            return false
        }

        val statics = generateMetadata(items, version, title, author, coverUrl, isMusic) ?: run {
            Log.error { "Could not generate metadata." }
            return false
        }

        // generateMetadata has already rejected items without a GUID, so this list covers every
        // item. Example: current tracks A, B, C and items A, C, D mean only B is deleted.
        val willExist = items.mapNotNull { it.guid }
        val willBeDeleted = tracks.map { track -> track.guid }
            .filterNot { willExist.contains(it) }
        trackStore.delete(guid, willBeDeleted)

        album = trackStore.setAlbum(statics.first)
        tracks = trackStore.setTracks(statics.second)
        fetchTrackCoverImages(tracks)

        // Safe against check(album != null) because the album was just set; this also refreshes
        // latestToc.
        val toc = generateToc()
        tocUpdateSubject.onNext(toc)

        return true
    }

    val version: Int? get() = album?.archiveVersion

    internal val isMusic: Boolean get() = album?.kind == Kind.MUSIC

    /**
     * Turns a file index plus an in-file offset into one absolute value by adding the durations of
     * all earlier TOC entries, times 1000. Example: durations 60, 90, 30 and fileIndex 2 with
     * offset 500 give 60000 + 90000 + 500 = 150500. Index 0, a missing TOC or an out-of-range
     * index yields the offset alone.
     */
    fun playbackInfoAtPosition(position: Position): PositionPlaybackInfo {
        return when (diskState) {
            DiskState.UNDOWNLOADED, DiskState.PARTIALLY_DOWNLOADED, DiskState.DOWNLOADED -> {
                var accumulated = 0L
                val toc = latestToc
                if (position.fileIndex > 0 &&
                    toc != null &&
                    position.fileIndex < toc.entries.count()
                ) {
                    accumulated = toc.entries.take(position.fileIndex).sumOf { it.duration * 1000 }.toLong()
                }
                accumulated += position.positionInFile

                PositionPlaybackAvailable(accumulated)
            }

            DiskState.CREATED -> {
                PositionPlaybackNotAvailable
            }
        }
    }

    /**
     * Queries the track store for each track on every read, so the cost grows with the track
     * count. Example with three tracks: three Downloaded gives DOWNLOADED, one gives
     * PARTIALLY_DOWNLOADED, none gives UNDOWNLOADED. The CREATED branch leaves lastKnownDiskState
     * untouched.
     */
    val diskState: DiskState
        get() {
            return if (tracks.isNotEmpty()) {
                lastKnownDiskState = when {
                    tracks.all {
                        library?.trackStore?.state(it.guid) is TrackState.Downloaded
                    } -> DiskState.DOWNLOADED
                    tracks.any {
                        library?.trackStore?.state(it.guid) is TrackState.Downloaded
                    } -> DiskState.PARTIALLY_DOWNLOADED
                    else -> DiskState.UNDOWNLOADED
                }
                lastKnownDiskState
            } else {
                DiskState.CREATED
            }
        }

    /**
     * Loads state synchronously. Must not be called on the main thread.
     */
    internal fun loadState() {
        Assertions.assertNotMainThread()

        // A TOC is built only when at least one track is downloaded; in other states latestToc
        // keeps its previous value.
        when (diskState) {
            DiskState.DOWNLOADED,
            DiskState.PARTIALLY_DOWNLOADED -> latestToc = generateToc()

            DiskState.CREATED,
            DiskState.UNDOWNLOADED -> Unit
        }
    }

    /**
     * Once this runs, the guarded methods refuse to act, no more events or TOC updates are
     * delivered, and any album download in the library's track store is cancelled.
     */
    internal fun invalidate() {
        isInvalidated = true
        tocUpdateSubject.onComplete()
        eventPublisher.onComplete()
        library?.trackStore?.cancelAlbumDownload(guid)
    }

    /**
     * False after invalidation, and false while the book has no tracks.
     */
    val isValid get() = !isInvalidated && tracks.isNotEmpty()

    private fun stopPlayerIfNeeded() {
        library?.let {
            if (it.hasAudiobookPlayer(this)) {
                val audiobookPlayer = it.audiobookPlayer(this)
                if (audiobookPlayer.currentTocEntry != null) {
                    audiobookPlayer.invalidate()
                }
            }
        }
    }

    /**
     * Returns null unless the book has tracks. The guid travels as its string form, and the start
     * position is added only when given.
     */
    fun intentForPlayerActivity(context: Context, position: Position?): Intent? {
        return if (presentationState == PresentationState.PRESENTABLE) {
            Intent(context, AudiobookPlayerActivity::class.java).apply {
                putExtra("guid", guid.toString())
                position?.let {
                    putExtra("audio_start_position_key", it)
                }
            }
        } else {
            null
        }
    }

    /**
     * Builds one Track per item in input order, each linked to this book's guid and sharing its
     * kind and version, plus an Album listing those track GUIDs. A track's artist falls back to
     * the album artist when ifNotNullOrBlank yields null, and the first item without a GUID makes
     * the whole result null.
     */
    private fun generateMetadata(
        items: List<ItemMetadata>,
        version: Int,
        title: String,
        artist: String,
        coverImageUrl: URL?,
        isMusic: Boolean
    ): Pair<Album, List<Track>>? {
        // Logs and yields null, so the loop can bail out in a single expression.
        fun error(message: String): Pair<Album, List<Track>>? {
            Log.error { message }
            return null
        }

        val tracks = mutableListOf<Track>()

        for (metadata: ItemMetadata in items) {
            val trackGuid = metadata.guid ?: return error("No track GUID: $metadata")

            tracks.add(
                Track(
                    guid = trackGuid,
                    title = metadata.title.ifNotNullOrBlank(),
                    artist = metadata.artist.ifNotNullOrBlank() ?: artist,
                    byteLength = metadata.byteLength,
                    duration = metadata.duration,
                    kind = if (isMusic) Kind.MUSIC else Kind.BOOK,
                    version = version,
                    coverImageUrl = metadata.coverImageUrl,
                    baseAlbumGuids = setOf(guid),
                    audioAsset = metadata.audioAsset
                )
            )
        }

        val statics = Album(
            guid = guid,
            artist = artist,
            title = title,
            kind = if (isMusic) Kind.MUSIC else Kind.BOOK,
            coverImageUrl = coverImageUrl,
            archiveVersion = version,
            trackGuids = tracks.map { it.guid }
        )
        return Pair(statics, tracks)
    }

    /**
     * Throws IllegalStateException when no album is set. Otherwise it builds the TOC from the
     * current album and tracks and caches it in latestToc before returning it.
     */
    internal fun generateToc(): Toc {
        check(album != null)
        val entries = generateTocEntries(tracks)

        val toc = Toc(
            identifier = guid.toString(),
            coverImageFile = album?.coverImageUrl?.let { coverImageStore.coverImageFile(it) },
            coverImageUrl = album?.coverImageUrl,
            info = AudiobookInfo(
                title = album?.title!!,
                author = album?.artist!!,
                isMusic = album?.kind == Kind.MUSIC
            ),
            entries = entries
        )
        latestToc = toc
        return toc
    }

    /**
     * Entries keep track order, with index equal to the list position. isDownloaded is false
     * whenever the library is null.
     */
    private fun generateTocEntries(tracks: List<Track>): List<TocEntry> {
        return tracks.mapIndexed { index, track ->
            TocEntry(
                duration = track.duration,
                title = track.title,
                artist = track.artist,
                index = index,
                trackGuid = track.guid,
                coverImageFile = track.coverImageUrl?.let { coverImageStore.coverImageFile(it) },
                coverImageUrl = track.coverImageUrl,
                isDownloaded = library?.trackStore?.state(track.guid) == TrackState.Downloaded
            )
        }
    }

    /**
     * Null until generateToc first runs; playbackInfoAtPosition reads it.
     */
    internal var latestToc: Toc? = null

    private fun fetchTrackCoverImages(tracks: List<Track>) {
        // Duplicate URLs are fetched once; zip waits for every fetch, and the files are discarded.
        val coverImageUrls = tracks.mapNotNull { it.coverImageUrl }.distinct()
        if (coverImageUrls.isNotEmpty()) {
            Single.zip(coverImageUrls.map { coverImageStore.fetchCoverImage(it) }) { files ->
                files.map { it.unsafeCast<File>() }
            }.subscribeBy {
                // The images are only fetched here; the result is not used.
            }
        }
    }

    /**
     * Returns the track store's downloadTracks result, or false when there are no tracks or no
     * album. The album guid's string form is used as the download path.
     */
    private fun startOrContinueDownload(token: String?) = if (tracks.isNotEmpty()) {
        album?.guid?.let { albumGuid ->
            val trackGuids = tracks.map { track -> track.guid }.distinct()
            val path = albumGuid.toString()

            val started = trackStore.downloadTracks(path, trackGuids, token)
            progressDisposable = trackStore.progress(trackGuids)
                .doFinally {
                    _loadingState = null
                    progressDisposable?.dispose()
                    progressDisposable = null
                }
                .subscribeBy(
                    onError = { exception -> onDownloadError(exception as Exception) },
                    onNext = {
                        when (it) {
                            is DownloadProgress.Waiting -> {
                                // do nothing
                            }

                            is DownloadProgress.TrackDownloaded -> {
                                // A single finished track may move the book between disk states
                                // and changes the TOC's isDownloaded flags.
                                updateStatesDueToDownloadProgress()
                            }

                            is DownloadProgress.AllTracksDownloaded -> {
                                // Order matters to listeners: the disk state changes first, then
                                // the loading state is cleared, then success is reported.
                                _loadingState = null
                                postOnChangedDiskState()
                                postOnChangedLoadingState()
                                postOnSucceededLoading()
                            }

                            is DownloadProgress.DownloadFailed -> {
                                onDownloadError(it.error)
                            }

                            is DownloadProgress.Progress -> {
                                // Each Progress value replaces the whole loading state rather than
                                // adding to it.
                                _loadingState = LoadingState(
                                    totalBytesDownloaded = it.bytesDownloaded,
                                    totalExpectedByteLength = it.bytesExpected
                                )
                                postOnChangedLoadingState()
                            }
                        }
                    }
                )
            // Seeds the loading state: tracks of 1000 and 2500 bytes give 0 of 3500.
            _loadingState = LoadingState(
                totalBytesDownloaded = 0,
                totalExpectedByteLength = tracks.sumOf { it.byteLength }
            ).also {
                postOnChangedLoadingState()
            }
            started
        } ?: false
    } else {
        false
    }

    /**
     * Clears the loading state and posts DiskStateChanged, LoadingStateChanged and LoadingFailed
     * in that order; the subscription itself is left to doFinally.
     */
    private fun onDownloadError(error: Throwable) {
        Log.error("Failed", error)
        _loadingState = null
        postOnChangedDiskState()
        postOnChangedLoadingState()
        postOnFailedLoading(error)
    }

    private fun updateStatesDueToDownloadProgress() {
        // Captured first because reading diskState overwrites lastKnownDiskState.
        val previousDiskState = lastKnownDiskState
        if (diskState != previousDiskState) {
            postOnChangedDiskState()
        }

        val toc = generateToc()
        tocUpdateSubject.onNext(toc)
    }

    /**
     * Receives a TOC after updateMetadata and after each downloaded track; it completes on
     * invalidate.
     */
    internal val tocUpdate: Observable<Toc> = tocUpdateSubject

    /**
     * Each post helper emits exactly one Event case on eventPublisher.
     */
    private fun postOnChangedDiskState() {
        eventPublisher.onNext(Event.DiskStateChanged)
    }

    private fun postOnChangedPresentationState() {
        eventPublisher.onNext(Event.PresentationStateChanged)
    }

    private fun postOnChangedLoadingState() {
        eventPublisher.onNext(Event.LoadingStateChanged)
    }

    private fun postOnSucceededLoading() {
        eventPublisher.onNext(Event.LoadingSucceeded)
    }

    private fun postOnStoppedLoading() {
        eventPublisher.onNext(Event.LoadingStopped)
    }

    private fun postOnFailedLoading(error: Throwable) {
        eventPublisher.onNext(Event.LoadingFailed(error))
    }
}
