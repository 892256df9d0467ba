/*
 * Drives one ExoPlayer instance for the loaded content and turns its callbacks and state into the
 * subjects inherited from ContentPlayer. load stores the LoadContext and runs initializePlayer,
 * which has the subclass create the player and media source, attaches the view, seeks to the start
 * time and starts a progress poll and a speed binding. Seeks and progress are translated between
 * player window positions and UI Progress values, with audiobooks spread over concatenated chapter
 * windows. An ad stop keeps the player, and the media is set back later; releaseVideo tears
 * everything down and resets the per-load state.
 */
package fi.pridarel.player2.players.content

import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.ViewGroup

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.ShuffleOrder
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.video.DummySurface

import fi.pridarel.core.base.rx2.DefaultValueSubject
import fi.pridarel.core.base.utils.PlayerErrorEvent
import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG
import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.player.R
import fi.pridarel.player2.data.Progress
import fi.pridarel.player2.fragments.playercontrols.ExpandedScreen
import fi.pridarel.player2.players.SeekEvent
import fi.pridarel.player2.players.businesslogic.PridarelPlayerErrorEvent
import fi.pridarel.player2.players.businesslogic.PlayerExtensionFeatures
import fi.pridarel.player2.players.domain.ContentStartTime
import fi.pridarel.player2.players.domain.LoadContext
import fi.pridarel.player2.players.domain.LoadContext.Companion.EMPTY_LOAD_CONTEXT

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import org.joda.time.Instant

/**
 * Reads the chapter bounds that createSuplaPlusMediaSource stored as the window tag. A window
 * without such a tag yields a zero-filled ChapterDurationInfo, so chapter maths on it sees start 0
 * and end 0.
 */
fun Timeline.Window.getTagAsChapterDurationInfo(): ChapterDurationInfo = tag as? ChapterDurationInfo ?: ChapterDurationInfo(0, 0, 0)

/**
 * True only when the passthrough media_type is exactly "podcast" and the playlist URL contains a
 * fixed host string. createPodcastMediaSource uses it to pick the dedicated data source factory.
 */
fun MediaXml.isSuplaPlusPodcast(): Boolean = passthroughVariables["media_type"] == "podcast" && playlistUrl.contains("selbenix.fi")

/**
 * Subclasses supply the three abstract steps. The state callbacks below only run while this object
 * is registered on the player, and stopExoPlayerInstance removes it.
 */
abstract class AbstractExoContentPlayer(
        val context: Context,
        val exoPlayerInitHelper: ExoPlayerInitHelper,
        val pridarelEnv: PridarelEnv
) : ContentPlayer(), Player.EventListener {

    // Ten seconds in ms (10,000). A live position within this distance of the edge counts as being
    // at the edge, both for seeks (isSeekToLiveSeek) and for reported progress (isCloseToLive).
    val liveSeekThreshold = TimeUnit.SECONDS.toMillis(10)

    /**
     * Buffering rules for a new player instance: ExoPlayer's defaults for video, and a longer
     * buffer for audio, whose low bitrate makes it cheap.
     */
    protected val videoLoadControl: LoadControl
        get() = DefaultLoadControl()
    // Keeps at least 60 s and at most 120 s buffered, with ExoPlayer's default thresholds for
    // starting and resuming playback. Both getters build a new instance on every read, so each
    // player gets its own.
    protected val audioLoadControl: LoadControl
        get() = DefaultLoadControl.Builder()
                .setBufferDurationsMs(60_000, 120_000, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                .build()

    // Reinflated on every refreshPlayerView and set to null whenever the view is removed, so null
    // means no visible surface.
    var playerView: PlayerView? = null
    // Created by the subclass in createPlayerInstance and null after releaseExoPlayerInstance,
    // which is why every access is null-safe.
    var player: SimpleExoPlayer? = null

    /**
     * If needed to seek to live, this timestamp is used for storage
     */
    var seekToLiveTimestampMsWhenTimelineUpdates: Long? = null

    // Content of the current load. load replaces it, and so does onLoadContextUpdated for valid
    // content; releaseVideo resets it to EMPTY_LOAD_CONTEXT. Progress, seeks and the media-reset
    // checks all read it.
    var latestLoadContext: LoadContext = EMPTY_LOAD_CONTEXT
    // Becomes true at the first resume after a load, so contentStarted fires once. releaseVideo
    // and stopPlaybackAndFreeResourcesForAd set it back to false, so content resumed after an ad
    // reports a start again.
    val started = DefaultValueSubject.create(false)

    // Off-screen surface, created lazily on API 23+ by removePlayerViewIfItExists and released in
    // stopExoPlayerInstance.
    var dummySurface: DummySurface? = null
    // Wall-clock ms of the live position being played, updated by the progress poll; 0 while the
    // content is not live.
    var latestDateTimeTimestampInMs = 0L

    override fun initialize() {
    }

    // Stored before initializePlayer because the progress poll it starts reads latestLoadContext,
    // not the argument.
    override fun load(loadContextValue: LoadContext) {
        latestLoadContext = loadContextValue
        initializePlayer(loadContextValue)
    }

    // An update applies only when both the current and the new context are valid content. An
    // update for a different mediaId is logged as an error but still applied; any update involving
    // invalid content is dropped.
    override fun onLoadContextUpdated(updatedLoadContextValue: LoadContext) {
        if (updatedLoadContextValue.mediaXml.isValidContent && latestLoadContext.mediaXml.isValidContent) {
            if (updatedLoadContextValue.mediaXml.mediaId != latestLoadContext.mediaXml.mediaId) {
                DevLog.e(TAG, "Illegal loadcontextUpdate")
            }
            latestLoadContext = updatedLoadContextValue
        }
    }

    // Order matters: the player must exist before refreshPlayerView can attach it, and the source
    // must be prepared before seekToStartTime reads the timeline. The progress and speed
    // subscriptions are added again on each call.
    fun initializePlayer(loadContext: LoadContext) {
        DevLog.i(TAG, "Initializing player")

        createPlayerInstance(loadContext)
        DevLog.i(TAG, "player instance created")

        refreshPlayerView()
        DevLog.i(TAG, "player view refreshed")

        val mediaSource = createMediaSource(loadContext)
        preparePlayerWithMediaSource(mediaSource)
        DevLog.i(TAG, "mediasource prepared")

        // If the timeline is still empty or a placeholder, a live date-time start is stored and
        // retried in onTracksChanged.
        seekToStartTime(loadContext)
        bindForwardProgressToAbstractPlayer()
        bindPlaybackSpeed()

    }

    // Applies each distinct speed from the shared PlayerExtensionFeatures value on the main
    // thread, as a Float PlaybackParameters.
    private fun bindPlaybackSpeed() {
        PlayerExtensionFeatures.playbackSpeed
                .asObservable()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setPlaybackSpeed)
                .unsubscribeOnReleaseVideo()
    }

    abstract fun createPlayerInstance(loadContext: LoadContext)

    abstract fun createMediaSource(loadContext: LoadContext): MediaSource

    abstract fun preparePlayerWithMediaSource(mediaSource: MediaSource)

    // Picks the source type from the media flags in this order: DRM-protected content always
    // becomes DASH, even when also flagged HLS; then HLS; then a progressive file. Every branch
    // uses CustomLoadErrorHandlingPolicy with a minimum of 5 retries. The DRM session manager is
    // attached only when one is passed.
    fun createMediaSource(loadContext: LoadContext, uri: Uri, drmSessionManager: DefaultDrmSessionManager?): MediaSource {
        return if (loadContext.mediaXml.isDrmProtected) {
            val dashMediaSourceFactory = DashMediaSource.Factory(
                    DefaultDashChunkSource.Factory(exoPlayerInitHelper.mediaDataSourceFactory),
                    exoPlayerInitHelper.mediaDataSourceFactory)
            drmSessionManager?.let { dashMediaSourceFactory.setDrmSessionManager(it) }
            dashMediaSourceFactory.setLoadErrorHandlingPolicy(CustomLoadErrorHandlingPolicy(5))
            dashMediaSourceFactory.createMediaSource(MediaItem.fromUri(uri))
        } else if (loadContext.mediaXml.isHls) {
            val hlsMediaSourceFactory = HlsMediaSource.Factory(exoPlayerInitHelper.mediaDataSourceFactory)
            hlsMediaSourceFactory.setLoadErrorHandlingPolicy(CustomLoadErrorHandlingPolicy(5))
            hlsMediaSourceFactory.createMediaSource(MediaItem.fromUri(uri))
        } else {
            val defaultMediaSource = ProgressiveMediaSource.Factory(exoPlayerInitHelper.mediaDataSourceFactory)
            defaultMediaSource.setLoadErrorHandlingPolicy(CustomLoadErrorHandlingPolicy(5))
            defaultMediaSource.createMediaSource(MediaItem.fromUri(uri))
        }
    }

    // Podcasts are always progressive. A SuplaPlus podcast uses the dedicated factory when the
    // helper has one, and otherwise falls back to the normal media factory.
    fun createPodcastMediaSource(loadContext: LoadContext): MediaSource {
        val uri = Uri.parse(loadContext.mediaXml.playlistUrl)
        val mediaSourceFactory = ProgressiveMediaSource.Factory(
                if (loadContext.mediaXml.isSuplaPlusPodcast()) {
                    exoPlayerInitHelper.suplaPlusMediaDataSourceFactory
                            ?: exoPlayerInitHelper.mediaDataSourceFactory
                } else {
                    exoPlayerInitHelper.mediaDataSourceFactory
                }
        )

        mediaSourceFactory.setLoadErrorHandlingPolicy(CustomLoadErrorHandlingPolicy(5))
        return mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri))
    }

    // Builds the audiobook as one concatenated source with one progressive child per chapter. The
    // full playlist wins when non-empty, otherwise the sample playlist, and that choice is sent as
    // the Is-Sample-Book request header on the shared factory. The cast requires
    // exoPlayerInitHelper to be a SuplaExoPlayerInitHelper and throws otherwise.
    fun createSuplaPlusMediaSource(loadContext: LoadContext): MediaSource {
        val (chapters, isSample) = if (loadContext.mediaXml.suplaPlusPlaylist.isNotEmpty()) {
            loadContext.mediaXml.suplaPlusPlaylist to "false"
        } else {
            loadContext.mediaXml.suplaPlusSamplePlaylist to "true"
        }

        (exoPlayerInitHelper as SuplaExoPlayerInitHelper).suplaPlusMediaDataSourceFactory
                .setDefaultRequestProperties(mapOf("Is-Sample-Book" to isSample))
        // Book length comes from mediaXml.duration in seconds, not from the sum of the chapters.
        // It becomes totalDuration in every chapter tag, and so the max of audiobook progress.
        val totalDuration = loadContext.mediaXml.duration * 1000L
        var windowStart = 0L

        // Atomic, lazily prepared and unshuffled, so the chapters play in list order as a single
        // item. Each chapter reads from the download cache through FileDataSource and otherwise
        // from the network factory; the null sink factory means nothing is written to the cache
        // here.
        return ConcatenatingMediaSource(true, true, ShuffleOrder.UnshuffledShuffleOrder(chapters.count()),
                *chapters.map { chapter ->
                    val dataSourceFactory = CacheDataSourceFactory(
                            (exoPlayerInitHelper as SuplaExoPlayerInitHelper).downloadCache,
                            (exoPlayerInitHelper as SuplaExoPlayerInitHelper).suplaPlusMediaDataSourceFactory,
                            FileDataSource.Factory(),
                            null,
                            0,
                            null
                    )
                    ProgressiveMediaSource.Factory(dataSourceFactory).let {
                        // Chapters allow at least 20 retries and use ExoPlayer's default policy
                        // instead of CustomLoadErrorHandlingPolicy.
                        it.setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(20))
                        // Tags the chapter with its bounds in ms on the book's timeline;
                        // windowStart carries the running sum because map runs in order. For
                        // example, chapters of 300 s and 200 s in a 500 s book get (0, 300000,
                        // 500000) and (300000, 500000, 500000).
                        it.setTag(ChapterDurationInfo(windowStart, windowStart + (chapter.second * 1000L), totalDuration))
                        windowStart += chapter.second * 1000L
                        it.createMediaSource(Uri.parse(chapter.first))
                    }
                }.toTypedArray())
    }

    // Maps player states to the inherited subjects. BUFFERING turns buffering on. READY turns it
    // off, completes any seek and signals pause or resume. ENDED stops playback and signals
    // contentEnded.
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> {
                onPlayerStateIdle(playWhenReady)
            }
            Player.STATE_BUFFERING -> {
                checkIfNeedToSendBufferingEvent()
            }
            Player.STATE_READY -> {
                onPlayerStateReady(playWhenReady)
            }
            Player.STATE_ENDED -> {
                onPlayerStateEnded()
            }
        }
    }

    // Reports a PlaybackError when video or audio tracks exist but no renderer supports them. It
    // then always retries a deferred live date-time seek, because a track change means the
    // timeline now has content. Nothing happens while the track selector has no mapped track info.
    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        val mappedTrackInfo = exoPlayerInitHelper.trackSelector.currentMappedTrackInfo ?: return

        if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS ||
                mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {

            errorEvents.onNext(PridarelPlayerErrorEvent(
                    PlayerErrorEvent.Type.PlaybackError,
                    "Unsupported track! ",
                    RuntimeException("")
            ))
        }
        seekToDateTimeTimestampIfNeeded()
    }

    // Resolves a deferred date-time start. The target is the window's default position minus the
    // timestamp's age: a default of 3,600,000 and a timestamp 120,000 ms old give 3,480,000. These
    // all fall back to the default position: a target below 0 or not before the window end, an
    // unset or zero default position, and an empty or missing timeline. Does nothing when no
    // timestamp is pending.
    fun seekToDateTimeTimestampIfNeeded() {
        val timestamp = seekToLiveTimestampMsWhenTimelineUpdates
        if (timestamp != null) {
            DevLog.i(TAG, "DateTimeTimestamp found while changing tracks - attempting to seek to it")
            val timeline = player?.currentTimeline
            if (timeline?.isEmpty == true) {
                DevLog.e(TAG, "Timeline was empty, seeking to default position")
                player?.seekToDefaultPosition()
            } else {
                if (timeline != null) {
                    val window = timeline.getWindow(player?.currentWindowIndex ?: 0, Timeline.Window())
                    val defaultPosition = window.defaultPositionMs

                    if (defaultPosition != C.TIME_UNSET && defaultPosition != 0L) {
                        val seekPosition = defaultPosition - (Instant.now().millis - timestamp)
                        if (seekPosition >= 0 && window.durationMs > seekPosition) {

                            DevLog.i(TAG, "Seeking to ${Instant.ofEpochMilli(timestamp).toDateTime()}")
                            player?.seekTo(seekPosition)
                        } else {
                            DevLog.e(TAG, "timestamp is outside the window, seeking to default position")
                            player?.seekToDefaultPosition()
                        }
                    } else {
                        DevLog.e(TAG, "defaultPosition is unset, seeking to default position")
                        player?.seekToDefaultPosition()
                    }
                } else {
                    DevLog.e(TAG, "timeline is null, seeking to default position")
                    player?.seekToDefaultPosition()
                }
            }
            // Cleared after any outcome, so the deferred seek is tried only once.
            seekToLiveTimestampMsWhenTimelineUpdates = null
        }
    }

    // Used in error messages; invalid content reports "unknown".
    private fun getMediaID(): String {
        return if (latestLoadContext.mediaXml.isValidContent) { latestLoadContext.mediaXml.mediaId.toString() } else { "unknown" }
    }

    // Sorts player errors for errorEvents. Falling behind the live window and HTTP 403 are
    // RecoverableDataSourceError. A 404 (with its URI and media id), other source errors, and
    // renderer, unexpected and unknown types are PlaybackError.
    override fun onPlayerError(e: ExoPlaybackException) {
        if (e is ExoPlaybackException) {
            when (e.type) {
                ExoPlaybackException.TYPE_SOURCE -> {
                    when {
                        e.sourceException is BehindLiveWindowException -> {
                            errorEvents.onNext(PridarelPlayerErrorEvent(
                                    PlayerErrorEvent.Type.RecoverableDataSourceError, "BehindLiveWindowException exception", e.sourceException))
                        }
                        e.sourceException is InvalidResponseCodeException && (e.sourceException as InvalidResponseCodeException).responseCode == 403 -> {
                            errorEvents.onNext(PridarelPlayerErrorEvent(
                                    PlayerErrorEvent.Type.RecoverableDataSourceError, "Source exception (403) ${e.message}", e.sourceException))
                        }
                        e.sourceException is InvalidResponseCodeException && (e.sourceException as InvalidResponseCodeException).responseCode == 404 -> {
                            val exception = e.sourceException as InvalidResponseCodeException
                            errorEvents.onNext(PridarelPlayerErrorEvent(
                                    PlayerErrorEvent.Type.PlaybackError, "Source exception (404) (${exception.dataSpec.uri}) (${getMediaID()})", e.sourceException))
                        }
                        else -> {
                            errorEvents.onNext(PridarelPlayerErrorEvent(
                                    PlayerErrorEvent.Type.PlaybackError, "Source exception ${e.message}", e.sourceException))
                        }
                    }
                }
                ExoPlaybackException.TYPE_RENDERER -> {
                    errorEvents.onNext(PridarelPlayerErrorEvent(
                            PlayerErrorEvent.Type.PlaybackError, "Renderer exception ${getMediaID()} ${e.rendererException.message} ${e.message}", e.rendererException))
                }
                ExoPlaybackException.TYPE_UNEXPECTED -> {
                    errorEvents.onNext(PridarelPlayerErrorEvent(
                            PlayerErrorEvent.Type.PlaybackError, "Unexpected exception ${getMediaID()} ${e.message}", e.unexpectedException))
                }
                else -> {
                    errorEvents.onNext(PridarelPlayerErrorEvent(
                            PlayerErrorEvent.Type.PlaybackError, "Unknown exception", e))
                }
            }
        } else {
            errorEvents.onNext(PridarelPlayerErrorEvent(
                    PlayerErrorEvent.Type.PlaybackError, "player exception is not ExoPlaybackException, (${e.type}) ${e.message}", e.cause))
        }
    }

    // super must store the container first, because refreshPlayerView does nothing without one.
    override fun initViews(contentContainer: ViewGroup) {
        super.initViews(contentContainer)
        DevLog.i(TAG, "initViews")
        refreshPlayerView()
    }

    // Replaces every child of the container with a freshly inflated player layout, with artwork
    // and built-in controls turned off.
    private fun initPlayerView(parent: ViewGroup) {
        parent.removeAllViews()
        parent.addView(LayoutInflater.from(parent.context).inflate(R.layout.exo_player, contentContainer, false))
        playerView = parent.findViewById(R.id.exoPlayerSurface)
        playerView?.setUseArtwork(false)
        playerView?.setUseController(false)
    }

    // The order keeps the player from rendering into a detached view. The old view is dropped,
    // which moves the player to a null or dummy surface; then a new view is inflated and the
    // player attached to it. No-op before initViews.
    fun refreshPlayerView() {
        contentContainer?.let {
            removePlayerViewIfItExists()
            initPlayerView(it)
            setPlayerViewToPlayer()
        }
    }

    // Stops first, so the listener and dummy surface are released before the player itself.
    // Afterwards player is null until a new load creates another.
    fun releaseExoPlayerInstance() {
        stopExoPlayerInstance()

        DevLog.i(TAG, "Releasing Exoplayer instance")
        player?.release()
        player = null
    }

    // The listener is removed first so the state changes caused by stop are not handled here.
    // stop(true) clears the media items, which setLastMediaToPlayerIfNeeded later detects; the
    // player instance itself is kept.
    private fun stopExoPlayerInstance() {
        DevLog.i(TAG, "Stopping Exoplayer instance")
        player?.removeListener(this)
        player?.seekToDefaultPosition()
        player?.stop(true)
        dummySurface?.release()
        dummySurface = null
    }

    // Needs both a player and a view. If the view has a SurfaceView, it is also set on the player
    // directly, replacing any dummy or null surface.
    private fun setPlayerViewToPlayer() {
        val thisPlayer = player
        val thisPlayerView = playerView
        if (thisPlayerView != null && thisPlayer != null) {

            DevLog.i(TAG, "Setting real surface")
            thisPlayerView.player = thisPlayer
            (thisPlayerView.videoSurfaceView as? SurfaceView)?.let {
                player?.setVideoSurfaceView(it)
            }
        }

    }

    override fun release() {
        DevLog.i(TAG, "release")
        onRelease()
        releaseVideo()
    }

    // Tears down the current content and resets all per-load state and the shared progress to
    // zero. The next load therefore counts as a first start with no pending live seek.
    override fun releaseVideo() {
        DevLog.i(TAG, "releaseVideo")
        onReleaseVideo()
        removePlayerViewIfItExists()
        releaseExoPlayerInstance()
        started.onNext(false)
        latestLoadContext = EMPTY_LOAD_CONTEXT
        progress.onNext(Progress(0, 0, false))
        seekToLiveTimestampMsWhenTimelineUpdates = null
        latestDateTimeTimestampInMs = 0L
    }

    // Unlike releaseVideo, keeps the player instance and latestLoadContext so the content can be
    // restored after the ad. started is reset, so the next resume emits contentStarted again.
    override fun stopPlaybackAndFreeResourcesForAd() {
        DevLog.i(TAG, "stopPlaybackForAd")
        pause()
        started.onNext(false)
        removePlayerViewIfItExists()
        stopExoPlayerInstance()
    }

    // Only the view is rebuilt here; doSeek puts the media back through
    // setLastMediaToPlayerIfNeeded. Scaling is reapplied because the new view starts with its
    // layout's resize mode.
    override fun reclaimResourcesAfterAd() {
        initPlayerViewIfNeeded()
        setVideoScaling(expandedState)
    }

    // Before API 23 the player gets a null surface. From API 23 it moves to a DummySurface,
    // created once, and secure when this is a DRM player and the device supports secure surfaces;
    // the decoder thus keeps an output surface while no view exists. In both cases the container
    // is emptied and playerView cleared.
    protected fun removePlayerViewIfItExists() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DevLog.i(TAG, "Setting null surface")
            player?.setVideoSurface(null)
            contentContainer?.removeAllViews()
            playerView = null
        } else {
            if (dummySurface == null) {
                val useSecureSurface = this is DRMExoContentPlayer && DummySurface.isSecureSupported(context)
                dummySurface = DummySurface.newInstanceV17(context, useSecureSurface)
            }
            DevLog.i(TAG, "Setting DummySurface")
            player?.setVideoSurface(dummySurface)
            contentContainer?.removeAllViews()
            playerView = null
        }
    }

    private fun setPlaybackSpeed(speed: Double) {
        val playbackParameters = PlaybackParameters(speed.toFloat())
        player?.setPlaybackParameters(playbackParameters)
    }

    // Announces the seek with its origin and target before acting; checkIfSeekCompleted ends it at
    // the next READY state. On live content, a target within 10 s of max jumps to the live edge:
    // with max 3,600,000, a target of 3,595,000 exceeds 3,590,000 and calls seekToLive.
    override fun seek(value: Long) {
        DevLog.i(TAG, "seeking to ${value}ms")

        val progress = progressNow()

        seekingNow.onNext(SeekEvent(true, progress.current, value))

        if (isSeekToLiveSeek(value, progress)) {
            seekToLive()
        } else {
            doSeek(progress, value)
        }
    }

    // For live windows the default position is the live edge; this also resumes playback.
    override fun seekToLive() {
        DevLog.i(TAG, "seekToLive")
        player?.seekToDefaultPosition()
        player?.playWhenReady = true
    }

    override fun pause() {
        DevLog.i(TAG, "pause")
        player?.playWhenReady = false
    }

    // True only for the three video media types; every other type returns false.
    fun isPlayingVideo(): Boolean {
        val mediaType = latestLoadContext.mediaXml.type
        return listOf(MediaXml.MediaType.video_clip, MediaXml.MediaType.video_episode, MediaXml.MediaType.video_live).contains(mediaType)
    }

    fun initPlayerViewIfNeeded() {
        if (playerView == null) {
            refreshPlayerView()
        }
    }

    // Returns true when the media had to be set back, as happens after stop(true) cleared it.
    fun setLastMediaToPlayerIfNeeded(): Boolean {

        if (needToResetVideoContent() || needToResetAudioContent()) {
            setLastMediaSourceToPlayer()
            return true
        }
        return false
    }

    // The media has to be set back when the player has no media item and no format left
    private fun needToResetVideoContent(): Boolean {
        // True only when a player exists with neither a video format nor any media item, for
        // content that is not audio, audiobook or podcast. With no player it is false.
        val mediaXml = latestLoadContext.mediaXml
        return !player?.videoFormat.let { it != null || player?.mediaItemCount != 0 } && !mediaXml.isAudio && !mediaXml.isAudioBook && !mediaXml.isPodcast
    }

    private fun needToResetAudioContent(): Boolean {
        val mediaXml = latestLoadContext.mediaXml
        // The same check for plain audio only; audiobooks and podcasts are never reset here. With
        // no player the count comparison fails, so it returns false.
        return player?.audioFormat == null && player?.mediaItemCount == 0 && mediaXml.isAudio && !mediaXml.isAudioBook && !mediaXml.isPodcast
    }

    // Emits only on an actual change, so subscribers see no repeated values.
    private fun checkIfNeedToSendBufferingEndEvent() {
        if (buffering.value) {
            buffering.onNext(false)
        }
    }

    private fun checkIfNeedToSendBufferingEvent() {
        if (!buffering.value) {
            buffering.onNext(true)
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onSeekProcessed() {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    // Polls progress every second from subscription, on the main thread where the player is read.
    // Samples pass only while buffering or playing, and non-live samples whose max is still 0 are
    // dropped. Live samples update the wall-clock timestamp; all others reset it to 0.
    private fun bindForwardProgressToAbstractPlayer() {
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap { Observable.just(progressNow()) }
                .filter {

                    //Progress is always emitted explicitly when seeking
                    val isBuffering = player?.playbackState == Player.STATE_BUFFERING
                    val isPlaying = player?.playbackState == Player.STATE_READY && player?.playWhenReady == true
                    isBuffering || isPlaying
                }
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it.live || it.max != 0L }
                .subscribe {
                    progress.onNext(it)
                    if (it.live) {
                        setDateTimeTimeStamp(it)
                    } else {
                        latestDateTimeTimestampInMs = 0
                    }
                }.unsubscribeOnReleaseVideo()
    }

    // Never negative, even if the computed timestamp was.
    override fun getDateTimeTimestampInMs(): Long {
        return latestDateTimeTimestampInMs.coerceAtLeast(0)
    }

    // Wall-clock time of the played position: now minus the distance behind the end (max -
    // current). For example, max 3,600,000 and current 3,300,000 give now - 300,000. Unless the
    // stream is seekable live and close to the live edge, 15,000 ms are added.
    private fun setDateTimeTimeStamp(it: Progress) {
        val progressEndTimestamp = it.max - it.current
        var dateTimeTimestamp = Instant.now().millis - progressEndTimestamp
        val fifteenSeconds = TimeUnit.SECONDS.toMillis(15)
        if (!isSeekableLiveAndCloseToLive()) {
            dateTimeTimestamp += fifteenSeconds
        }
        latestDateTimeTimestampInMs = dateTimeTimestamp
    }

    // Uses the last window and is true only when that window is dynamic and the position is within
    // 10 s of its default position. Unset values, or a dynamic window under 5 minutes, count as
    // position 0. With no player it is false.
    private fun isSeekableLiveAndCloseToLive(): Boolean {

        val window = Timeline.Window()

        player?.currentTimeline?.let { timeline ->
            timeline.getWindow(timeline.windowCount - 1, window)
            val isSeekableLive = window.isDynamic
            val duration = player?.duration ?: 0
            var position = player?.currentPosition ?: 0
            if (position == C.TIME_UNSET || duration == C.TIME_UNSET || isNonSeekableLive(isSeekableLive, duration)) {
                position = 0
            }
            return isSeekableLive && isCloseToLive(if (position >= 0) position else 0, window)
        }
        return false
    }

    // Returns 0/0 not-live when there is no player or the content is invalid. Audiobooks get
    // chapter-based progress, and other content gets window progress when the timeline has
    // windows; valid content with no windows also ends at 0/0. Any exception is reported as
    // NonFatal and yields 0/0.
    fun progressNow(): Progress {

        try {
            val timeline = player?.currentTimeline ?: return Progress(0, 0, false)
            if (latestLoadContext.mediaXml.isValidContent) {
                if (latestLoadContext.mediaXml.isAudioBook) {
                    return extractSuplaPlusMediaProgressFromTimeline(timeline)
                } else if (timeline.windowCount > 0) {
                    return extractProgressFromTimeline(timeline)
                }
            } else {
                return Progress(0, 0, false)
            }
        } catch (e: Exception) {
            errorEvents.onNext(PridarelPlayerErrorEvent(
                    PlayerErrorEvent.Type.NonFatal,
                    "Failed to get progress, exoplayer",
                    e))
        }

        return Progress(0, 0, false)
    }

    // Book position is the current chapter's start plus the position inside it: 45,000 ms into the
    // second of 300 s and 200 s chapters gives 345,000 of 500,000. Never marked live. With no
    // player or an empty timeline, the last emitted progress is returned.
    private fun extractSuplaPlusMediaProgressFromTimeline(timeline: Timeline): Progress {
        player?.let {
            if (!timeline.isEmpty) {
                val window = Timeline.Window()
                timeline.getWindow(it.currentWindowIndex, window)
                val duration = window.getTagAsChapterDurationInfo()
                val current = duration.start + it.currentPosition.toInt()
                val max = duration.totalDuration
                return Progress(current, max, false)
            }
        }
        return (progress.value)
    }

    // Only the last window is checked; a non-seekable one gives 0/0 with live false.
    private fun extractProgressFromTimeline(timeline: Timeline): Progress {
        val window = Timeline.Window()

        timeline.getWindow(timeline.windowCount - 1, window)

        val isSeekableLive = window.isSeekable
        return if (isSeekableLive) {
            extractSeekableProgressFromPlayer(window)
        } else {
            Progress(0, 0, isSeekableLive)
        }
    }

    // live is the window's dynamic flag. Unset values, or a dynamic window shorter than 5 minutes,
    // report 0/0, and negative positions become 0. Near the live edge, current is reported as the
    // full duration: duration 3,600,000, default position 3,580,000 and position 3,575,000 (above
    // 3,570,000) give current 3,600,000.
    private fun extractSeekableProgressFromPlayer(window: Timeline.Window): Progress {
        val isSeekableLiveAndInWindow = window.isDynamic
        var duration = player?.duration ?: 0
        var position = player?.currentPosition ?: 0

        if (position == C.TIME_UNSET || duration == C.TIME_UNSET || isNonSeekableLive(isSeekableLiveAndInWindow, duration)) {
            position = 0
            duration = 0
        }
        if (position < 0) {
            position = 0
        }
        return Progress(
                if (isSeekableLiveAndInWindow && isCloseToLive(position, window)) duration else position,
                duration,
                isSeekableLiveAndInWindow)
    }

    // Dynamic windows under 300,000 ms (5 minutes) are treated as not seekable.
    private fun isNonSeekableLive(isDynamic: Boolean, duration: Long) = isDynamic && duration < 300000

    // Close means later than 10 s before the window's default position.
    private fun isCloseToLive(position: Long, window: Timeline.Window): Boolean {
        val defaultPositionMs = window.defaultPositionMs
        return position > defaultPositionMs - liveSeekThreshold
    }

    // For live content whose position is past the window's default position, a progress value
    // becomes a window position by its distance from max. For example, max 3,600,000 and value
    // 3,000,000 with default 3,580,000 give 2,980,000. In every other case, and after a reported
    // failure, the value is used unchanged.
    private fun progressPositionToWindowPosition(seekOrigin: Progress, value: Long): Long {

        if (seekOrigin.live) {
            try {
                val currentTimeLine = player!!.currentTimeline
                val window = Timeline.Window()
                currentTimeLine.getWindow(currentTimeLine.windowCount - 1, window)
                if (window.defaultPositionMs < player!!.currentPosition) {
                    return window.defaultPositionMs - (seekOrigin.max - value)
                }
            } catch (e: Exception) {
                errorEvents.onNext(PridarelPlayerErrorEvent(
                        PlayerErrorEvent.Type.NonFatal,
                        "Failed to map progress position to window position, exoplayer",
                        e))
            }
        }
        return value
    }

    private fun isSeekToLiveSeek(value: Long, seekOrigin: Progress) =
            seekOrigin.live && value > seekOrigin.max - liveSeekThreshold

    // The target is emitted as progress at once, so the UI moves before the player does. The media
    // is restored first if an ad stop cleared it. Audiobooks seek by chapter tags; other content
    // seeks the window position.
    private fun doSeek(seekOrigin: Progress, value: Long) {
        val positionProgress = Progress(value, seekOrigin.max, seekOrigin.live)
        progress.onNext(positionProgress)

        setLastMediaToPlayerIfNeeded()

        if (latestLoadContext.mediaXml.isAudioBook) {
            seekSuplaPlusBook(value)
        } else {
            player?.seekTo(progressPositionToWindowPosition(seekOrigin, value))
        }
    }

    // Live content seeks through seekLiveToStartTime and reports 0/0 live. Otherwise the initial
    // progress is the offset (0 for a date-time start) out of mediaXml.duration, converted from
    // seconds to ms.
    private fun seekToStartTime(loadContext: LoadContext) {
        DevLog.i(TAG, "seeking to: ${loadContext.startTime}")
        if (loadContext.mediaXml.isLive) {
            seekLiveToStartTime(loadContext.startTime)
            progress.onNext(Progress(0, 0, true))
        } else {
            if (loadContext.mediaXml.isAudioBook) {
                seekSuplaPlusBookToStartTime(loadContext)
            } else {
                seekVodToStartTime(loadContext.startTime)
            }
            progress.onNext(Progress(
                    when (loadContext.startTime) {
                        is ContentStartTime.OffsetFromStart -> {
                            loadContext.startTime.offsetFromStartMs
                        }
                        is ContentStartTime.DateTimeTimestamp -> {
                            0
                        }
                    },
                    TimeUnit.SECONDS.toMillis(loadContext.mediaXml.duration.toLong()),
                    loadContext.mediaXml.isLive))
        }
    }

    // Only a positive offset is used; zero, negative and date-time starts go to the default
    // position.
    fun seekVodToStartTime(contentStartTime: ContentStartTime) {
        val seekValue = when (contentStartTime) {
            is ContentStartTime.OffsetFromStart -> {
                contentStartTime.offsetFromStartMs
            }
            is ContentStartTime.DateTimeTimestamp -> {
                0
            }
        }
        if (seekValue > 0) {
            player?.seekTo(seekValue)
        } else {
            player?.seekToDefaultPosition()
        }
    }

    // A non-zero date-time timestamp maps to the default position minus its age, as in
    // seekToDateTimeTimestampIfNeeded. An empty timeline or a placeholder window defers it to
    // onTracksChanged instead of falling back. A non-zero offset is seeked directly. Anything else
    // goes to the default position, as do out-of-window targets and an unset default position.
    fun seekLiveToStartTime(contentStartTime: ContentStartTime) {
        val timeline: Timeline?
        if (contentStartTime is ContentStartTime.DateTimeTimestamp && contentStartTime.timestampMs != 0L) {
            timeline = player?.currentTimeline
            if (timeline != null && timeline.isEmpty) {
                DevLog.i(TAG, "timeline is null, attempting to seek when timeline updates")
                seekToLiveTimestampMsWhenTimelineUpdates = contentStartTime.timestampMs
                return
            } else {
                if (timeline != null) {
                    val window = timeline.getWindow(player?.currentWindowIndex ?: 0, Timeline.Window())
                    val defaultPosition = window.defaultPositionMs

                    if (defaultPosition != C.TIME_UNSET && defaultPosition != 0L) {
                        val seekPosition = defaultPosition - (Instant.now().millis - contentStartTime.timestampMs)
                        if (seekPosition >= 0 && window.durationMs > seekPosition) {

                            DevLog.i(TAG, "Seeking to ${Instant.ofEpochMilli(contentStartTime.timestampMs).toDateTime()}")
                            player?.seekTo(seekPosition)
                            return
                        } else {
                            DevLog.e(TAG, "timestamp is outside the window, seeking to default position")
                            player?.seekToDefaultPosition()
                            return
                        }
                    } else {
                        if (window.isPlaceholder) {
                            DevLog.i(TAG, "window is placeholder, attempting to seek when timeline updates")
                            seekToLiveTimestampMsWhenTimelineUpdates = contentStartTime.timestampMs
                            return
                        } else {
                            DevLog.e(TAG, "defaultposition is unset, seeking to default position")
                            player?.seekToDefaultPosition()
                            return
                        }
                    }
                } else {
                    DevLog.e(TAG, "timeline is null, seeking to default position")
                    player?.seekToDefaultPosition()
                    return
                }
            }
        } else if (contentStartTime is ContentStartTime.OffsetFromStart && contentStartTime.offsetFromStartMs != 0L) {
            DevLog.i(TAG, "Seeking to ${(contentStartTime).offsetFromStartMs}ms")
            player?.seekTo((contentStartTime).offsetFromStartMs)
            return
        }
        DevLog.e(TAG, "no proper startTime available, seeking to default position")
        player?.seekToDefaultPosition()
    }

    // Picks the same playlist as createSuplaPlusMediaSource, so chapter indices match the windows.
    // It then seeks into the first chapter whose cumulative end reaches the offset: chapters of
    // 300 s and 200 s with offset 420,000 give seekTo(1, 120,000). An offset past the last chapter
    // end makes no seek, and an invalid start goes to the default position.
    fun seekSuplaPlusBookToStartTime(loadContext: LoadContext) {
        if (isValidSeekForSuplaPlusAudioBook(loadContext)) {
            val (chapters, _) = if (loadContext.mediaXml.suplaPlusPlaylist.isNotEmpty()) {
                loadContext.mediaXml.suplaPlusPlaylist to "false"
            } else {
                loadContext.mediaXml.suplaPlusSamplePlaylist to "true"
            }
            val startTime = (loadContext.startTime as ContentStartTime.OffsetFromStart).offsetFromStartMs
            var previousDuration = 0L
            chapters.forEachIndexed { index, pair ->
                val newDuration = previousDuration + TimeUnit.SECONDS.toMillis(pair.second)
                if (startTime <= newDuration) {
                    val seekTime = startTime - previousDuration
                    player?.seekTo(index, seekTime)
                    return
                }
                previousDuration = newDuration
            }
        } else {
            player?.seekToDefaultPosition()
        }
    }

    // Needs a non-zero OffsetFromStart on audiobook content; the cast in
    // seekSuplaPlusBookToStartTime relies on this.
    private fun isValidSeekForSuplaPlusAudioBook(loadContext: LoadContext) =
            loadContext.run {
                startTime is ContentStartTime.OffsetFromStart
                        && startTime.offsetFromStartMs != 0L
                        && mediaXml.isAudioBook
            }

    // Seeks inside the first window whose tagged end is at or after the target. A value exactly at
    // a chapter end lands at that chapter's end, not the next chapter's start. Targets past the
    // last end make no seek, and failures such as a missing player are reported as NonFatal.
    private fun seekSuplaPlusBook(seekValue: Long) {
        try {
            val timeline = player!!.currentTimeline

            if (timeline.windowCount > 0) {
                for (i in 0 until timeline.windowCount) {
                    val window = Timeline.Window()
                    timeline.getWindow(i, window)
                    val duration = window.getTagAsChapterDurationInfo()

                    if (seekValue <= duration.end) {
                        val seekMs = seekValue - duration.start
                        player?.seekTo(i, seekMs)
                        break
                    }
                }
            }
        } catch (e: Exception) {
            errorEvents.onNext(PridarelPlayerErrorEvent(
                    PlayerErrorEvent.Type.NonFatal,
                    "Failed to seek supla plus book, seekValue: $seekValue",
                    e
            ))
        }
    }

    // Ends like an ad stop, keeping the player instance, then resets progress and signals
    // contentEnded.
    private fun onPlayerStateEnded() {
        stopPlaybackAndFreeResourcesForAd()
        progress.onNext(Progress(0, 0, false))
        contentEnded.onNext(Unit)
    }

    // Buffering and seek completion are cleared before the pause or resume signal.
    private fun onPlayerStateReady(playWhenReady: Boolean) {
        checkIfNeedToSendBufferingEndEvent()
        checkIfSeekCompleted()

        if (playWhenReady) {
            onPlayerStateResume()
        } else {
            onPlayerStatePause()
        }
    }

    // IDLE with playWhenReady still set emits nothing.
    private fun onPlayerStateIdle(playWhenReady: Boolean) {
        if (!playWhenReady) {
            onPlayerStatePause()
        }
    }

    private fun onPlayerStatePause() {
        contentPaused.onNext(Unit)
    }

    private fun onPlayerStateResume() {
        checkIfContentFirstStart()
        contentResumed.onNext(Unit)
    }

    // Emits contentStarted once per load, guarded by started.
    private fun checkIfContentFirstStart() {
        if (!started.value) {
            started.onNext(true)
            contentStarted.onNext(Unit)
        }
    }

    // Closes a seek announced by seek(); emits only while one is pending.
    private fun checkIfSeekCompleted() {
        if (seekingNow.value.seeking) {
            seekingNow.onNext(SeekEvent(false))
            seekCompleted.onNext(Unit)
        }
    }

    /**
     * Sets the resize mode of the view and the scaling mode of the video for the given screen state
     */
    fun setVideoScaling(state: ExpandedScreen) {
        // EXPANDED fills the view and crops the overflow; NORMAL shows the whole frame.
        when (state) {
            ExpandedScreen.EXPANDED -> {
                playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                player?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            }
            ExpandedScreen.NORMAL -> {
                playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                player?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            }
        }
    }
}
