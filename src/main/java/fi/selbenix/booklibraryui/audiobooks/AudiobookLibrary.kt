/*
 * Keeps the audiobooks known on this device in an insertion-ordered map by guid, one Audiobook per
 * guid, and gives out their players, where creating a player closes every other one. Loading from
 * disk runs once on the background executor, which reads the track store and the stored positions,
 * then fills the map and signals completion on the main executor. Each new player gets a listener
 * that turns its PlaybackStateCompat into a PlayerEventListener state and passes it to every
 * player event listener, while a receiver passes analytics broadcasts to the analytics listeners.
 * The collections have no locking; createAudiobook asserts the main thread.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import fi.selbenix.common.Assertions
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.BehaviorSubject
import java.util.concurrent.Executor

/**
 * The audiobooks on this device: created, loaded from disk, deleted; one player per audiobook,
 * whose playback state is passed on to the PlayerEventListeners; the listening positions.
 */
class AudiobookLibrary internal constructor(
    private val context: Context,
    internal val trackStore: TrackStore,
    private val coverImageStore: CoverImageStore,
    val playingPositionPersister: PlayingPositionPersister,
    private val mainExecutor: Executor,
    private val backgroundExecutor: Executor
) {
    private val audiobooksByGuid = linkedMapOf<Guid, Audiobook>()
    /**
     * Entries may be invalidated players, so lookups check invalidated before reusing one.
     */
    private val players = mutableMapOf<Guid, AudiobookPlayer>()
    private val playerEventListeners = linkedSetOf<PlayerEventListener>()
    private val analyticsListeners = linkedSetOf<PlayerAnalyticsEventListener>()
    /**
     * Replays its last value, so a subscriber that comes after loading still hears that it
     * completed.
     */
    private val loadingCompleted = BehaviorSubject.create<Unit>()
    /**
     * Makes a second startLoadingAudiobooksFromDisk call do nothing, even if the first one failed.
     */
    private var loadingStarted = false

    var analyticsExtraAttributes: Map<String, Any>? = null
        private set
    var syncedAudioPositionController: SyncedAudioPositionController? = null
        private set

    /** Emits once the audiobooks were loaded from disk. */
    val audiobookLoadingCompleted: Observable<Unit> = loadingCompleted

    /**
     * A copy, so callers can iterate it while the map changes.
     */
    internal val audiobooks: List<Audiobook> get() = audiobooksByGuid.values.toList()

    // Passes the events of every player's analytics broadcasts to the current listeners.
    private val analyticsReceiver = PlayerAnalyticsEventReceiver(context, mainExecutor, object : PlayerAnalyticsEventListener {
        override fun onDidStartPlayback(guid: Guid, position: Int) = each { it.onDidStartPlayback(guid, position) }
        override fun onPlayed(guid: Guid, position: Int) = each { it.onPlayed(guid, position) }
        override fun onDidEndPlayback(guid: Guid, position: Int) = each { it.onDidEndPlayback(guid, position) }
        override fun onDidStartTrackPlayback(trackGuid: Guid, position: Int) = each { it.onDidStartTrackPlayback(trackGuid, position) }
        override fun onTrackPlaybackDidProgress(trackGuid: Guid, position: Int) = each { it.onTrackPlaybackDidProgress(trackGuid, position) }
        override fun onDidEndTrackPlayback(trackGuid: Guid, position: Int) = each { it.onDidEndTrackPlayback(trackGuid, position) }

        // Iterates a copy, so a listener may remove itself during its callback.
        private fun each(block: (PlayerAnalyticsEventListener) -> Unit) = analyticsListeners.toList().forEach(block)
    })

    fun startLoadingAudiobooksFromDisk() {
        if (loadingStarted) return
        loadingStarted = true
        backgroundExecutor.execute {
            // Any failure while reading metadata or positions gives an empty list, and completion
            // is still signalled.
            val loaded = try {
                val metadata = trackStore.load()
                playingPositionPersister.loadPositions()
                metadata.albums.values.map { album ->
                    Audiobook(album.guid, trackStore.tracks(album), album, trackStore, coverImageStore).also { it.loadState() }
                }
            } catch (e: Exception) {
                Log.error(e)
                emptyList()
            }
            mainExecutor.execute {
                // putIfAbsent keeps an audiobook that createAudiobook added while loading ran,
                // rather than replacing it with the one read from disk.
                loaded.forEach { audiobooksByGuid.putIfAbsent(it.guid, it) }
                loadingCompleted.onNext(Unit)
            }
        }
    }

    internal fun audiobook(guid: Guid): Audiobook? = audiobooksByGuid[guid]

    internal fun createAudiobook(guid: Guid): Audiobook? {
        Assertions.assertMainThread()
        // A known guid returns its existing instance, so callers share one Audiobook per guid.
        audiobooksByGuid[guid]?.let { return it }
        return Audiobook(guid, null, null, trackStore, coverImageStore).also { audiobooksByGuid[guid] = it }
    }

    internal fun deleteAudiobook(audiobook: Audiobook) {
        // The player is invalidated with ignorePlayingPosition = true first; then the book, its
        // tracks and its stored position are dropped.
        players.remove(audiobook.guid)?.invalidate(ignorePlayingPosition = true)
        audiobooksByGuid.remove(audiobook.guid)
        audiobook.invalidate()
        trackStore.deleteAlbum(audiobook.guid)
        playingPositionPersister.removePosition(audiobook.guid)
    }

    /**
     * False when there is no entry or the entry is an invalidated player.
     */
    internal fun hasAudiobookPlayer(audiobook: Audiobook): Boolean =
        players[audiobook.guid]?.let { !it.invalidated } ?: false

    /** The audiobook's player; a new one (closing any other) when it has none. */
    internal fun audiobookPlayer(audiobook: Audiobook, startPosition: Position? = null): AudiobookPlayer {
        // A live player for this book is reused as it is, and startPosition is then ignored.
        players[audiobook.guid]?.takeIf { !it.invalidated }?.let { return it }
        // Opening one book closes any other book's player first.
        closeAudiobookIfOpen()
        val player = AudiobookPlayer(this, context, audiobook, startPosition)
        player.addListener(playerStateListener(player))
        players[audiobook.guid] = player
        return player
    }

    fun closeAudiobookIfOpen() {
        // Iterates a copy, since onPlayerInvalidated may remove entries from players.
        players.values.toList().forEach { it.invalidate() }
        players.clear()
    }

    fun addPlayerEventListener(listener: PlayerEventListener) {
        playerEventListeners.add(listener)
    }

    fun removePlayerEventListener(listener: PlayerEventListener) {
        playerEventListeners.remove(listener)
    }

    internal fun addPlayerAnalyticsEventListener(listener: PlayerAnalyticsEventListener) {
        analyticsListeners.add(listener)
    }

    internal fun removePlayerAnalyticsEventListener(listener: PlayerAnalyticsEventListener) {
        analyticsListeners.remove(listener)
    }

    fun setAnalyticsExtraAttributes(extraAttributes: Map<String, Any>?) {
        analyticsExtraAttributes = extraAttributes
    }

    fun setSyncedAudioPositionController(controller: SyncedAudioPositionController) {
        syncedAudioPositionController = controller
    }

    /**
     * The position is looked up by the guid's string form.
     */
    fun playingPositionForAudiobook(guid: Guid, completion: (Position?) -> Unit) {
        playingPositionPersister.readStoredPosition(guid.toString(), completion)
    }

    fun playingPositionsForAudiobook(guids: List<Guid>, completion: (Map<Guid, Position>) -> Unit) {
        playingPositionPersister.readStoredPositions(guids, completion)
    }

    private fun playerStateListener(player: AudiobookPlayer) = object : AudiobookPlayer.Listener {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // A null state and STATE_NONE both give NONE; any state not listed, such as buffering,
            // gives UNKNOWN.
            val playerState = when (state?.state) {
                null, PlaybackStateCompat.STATE_NONE -> PlayerEventListener.State.NONE
                PlaybackStateCompat.STATE_PLAYING -> PlayerEventListener.State.PLAYING
                PlaybackStateCompat.STATE_PAUSED -> PlayerEventListener.State.PAUSED
                PlaybackStateCompat.STATE_STOPPED -> PlayerEventListener.State.STOPPED
                else -> PlayerEventListener.State.UNKNOWN
            }
            // The extras' class loader has to be set before the parcelable is read, or
            // unparcelling AudiobookPlayerStateContext may not find the class; context and
            // bookTitle are set on the enum value that is passed on.
            playerState.context = state?.extras?.let {
                it.classLoader = AudiobookPlayerStateContext::class.java.classLoader
                it.getParcelable<AudiobookPlayerStateContext>("statecontext")
            }
            playerState.bookTitle = player.audiobook.album?.title
            playerEventListeners.toList().forEach { it.onPlaybackStateChanged(player, playerState) }
        }

        override fun onPlayerInvalidated() {
            // Removes the entry only if it is still this player, so a newer player for the same
            // guid stays in the map.
            if (players[player.guid] === player) players.remove(player.guid)
            // Listeners hear NONE with its context cleared.
            playerEventListeners.toList().forEach { it.onPlaybackStateChanged(player, PlayerEventListener.State.NONE.also { s -> s.context = null }) }
        }

        // The player's other events are not passed on to the listeners.
        override fun onTocEntry(tocEntry: TocEntry?) = Unit
        override fun onPresentationMetadataReceived(toc: Toc) = Unit
        override fun onTocUpdated(toc: Toc) = Unit
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) = Unit
        override fun onConnectionUpdate(isConnectionAvailable: Boolean, errorReason: PlaybackConnectionMonitor.ErrorReason?) = Unit
        override fun onUserVisibleError(exception: Exception?) = Unit
        override fun onSleepTimerUpdated(timeRemainingMillis: Long?) = Unit
    }
}
