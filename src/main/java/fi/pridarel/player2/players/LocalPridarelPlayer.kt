/*
 * Coordinates one content player and one ad player for each requested item, moving a single player
 * state through loading, ads, content and end. A load() call pushes a LoadContext into a queue
 * that bindVideoLoading drains on the main thread: it releases the previous video, reuses or
 * creates players, runs geoblock, permission and ads-loaded checks, then starts prerolls or
 * content. The content and ad players sit in BehaviorSubjects, so every per-load binding follows
 * whichever players are current; their events drive state changes, midroll and postroll requests,
 * unfinished-position saving and analytics. initialize() must run before load(), because requests
 * arriving before the queue is subscribed are lost.
 */
package fi.pridarel.player2.players

import android.view.ViewGroup
import android.widget.FrameLayout

import fi.pridarel.core.base.rx2.DefaultValueSubject
import fi.pridarel.core.base.rx2.RetryWithDelayOrEmpty
import fi.pridarel.core.base.rx2.RxLifecyclable
import fi.pridarel.core.base.utils.PlayerErrorEvent
import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG
import fi.pridarel.core.gatling.data.GeoBlock
import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.core.gatling.data.Recommendations
import fi.pridarel.core.gatling.data.VideoAuthAccessResult
import fi.pridarel.core.gatling.v2.GatlingRepository
import fi.pridarel.core.history.HistoryItemType
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.player2.analytics.implementation.json.JSONSpecification
import fi.pridarel.player2.analytics.implementation.json.SchemaType
import fi.pridarel.player2.analytics.types.DefaultPlayerAnalyticsEventListener
import fi.pridarel.player2.analytics.types.PlayerAnalyticsEventListener
import fi.pridarel.player2.data.Accumulator
import fi.pridarel.player2.data.Ad
import fi.pridarel.player2.data.Progress
import fi.pridarel.player2.players.ad.AdBreak
import fi.pridarel.player2.players.ad.AdPlayer
import fi.pridarel.player2.players.ad.video.FreeWheelVideoAdPlayer
import fi.pridarel.player2.players.businesslogic.BufferingWatch
import fi.pridarel.player2.players.businesslogic.CreditsUtils
import fi.pridarel.player2.players.businesslogic.PridarelPlayerErrorEvent
import fi.pridarel.player2.players.businesslogic.UnfinishedManager
import fi.pridarel.player2.players.businesslogic.UnfinishedPosition
import fi.pridarel.player2.players.businesslogic.VideoAnalyticsManager
import fi.pridarel.player2.players.content.ContentPlayer
import fi.pridarel.player2.players.content.ContentPlayerTokenReloadResult
import fi.pridarel.player2.players.domain.ContentStartTime
import fi.pridarel.player2.players.domain.LoadContext
import fi.pridarel.player2.players.domain.PridarelPlayer
import fi.pridarel.player2.players.domain.PlayerState
import fi.pridarel.player2.players.domain.PlayerStates

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import kotlin.math.max
import kotlin.math.min

import tv.freewheel.utils.cookie.AndroidCookieStore

/**
 * [PridarelPlayer] implementation, that creates content and ad players as needed and manages their lifecycle
 */
abstract class LocalPridarelPlayer(
    val env: PridarelEnv,
    val gatlingRepository: GatlingRepository,
) : RxLifecyclable(), PridarelPlayer {

    /**
     * Holds the context of the current item. It is replaced on every load, when content is paused
     * for an ad (with the new start position) and after a successful token reload.
     */
    private val latestLoadContext = BehaviorSubject.create<LoadContext>()
    /**
     * Replaced with a freshly created ad player on every load. Bindings use switchMap on it, so
     * they follow the newest player.
     */
    val adPlayer = BehaviorSubject.create<AdPlayer>()
    /**
     * Replaced on every load, either with a reused player (when canLoad accepts it) or with a new
     * one.
     */
    val contentPlayer = BehaviorSubject.create<ContentPlayer>()

    /**
     * A PublishSubject has no replay, so load requests are only handled once bindVideoLoading has
     * subscribed during initialize().
     */
    private val loadContentEvents = PublishSubject.create<LoadContext>()
    /**
     * Starts as NotLoaded and is written only through changeState, which drops repeated values and
     * keeps the buffering totals.
     */
    private val playerState = DefaultValueSubject.create(PlayerState.NotLoaded)
    /**
     * Set to wall-clock milliseconds by adEventPlayed and reset to 0 at the start of each
     * playback.
     */
    private val adsShownTimestamp = DefaultValueSubject.create(0L)
    /**
     * Reset to 0 on every releaseVideo through resetMidStreamCheck.
     */
    private val midStreamCheckTimestamp = DefaultValueSubject.create(0L)
    /**
     * Both content and ad player errors, and errors raised in this class, are funnelled here
     * through addErrorEvent.
     */
    private val playerErrorEvents = PublishSubject.create<PlayerErrorEvent>()

    private val sleepTimerChoiceInMinutes = PublishSubject.create<Int>()
    /**
     * Both containers stay null until providePlayerContainers is called. If they are still null
     * when players are prepared, initViews is skipped, so the containers have to be provided
     * before loading.
     */
    private var adOverlayProvider: FrameLayout? = null
    private var contentContainerProvider: ViewGroup? = null
    /**
     * Set when a load context does not autostart, so that the next resume() starts playback,
     * prerolls included, instead of just resuming. Cleared by startPlayback and by releaseVideo.
     */
    private var needToStartPlaybackOnResume = false


    /**
     * Receives the analytics listener built for each load through its logEventDistributor (see
     * bindAnalyticsManager).
     */
    private val videoAnalyticsManager = VideoAnalyticsManager(this)
    private val unfinishedManager = UnfinishedManager()
    /**
     * Supplies the stream that reports long buffering, which bindBufferingForLongTime turns into
     * an error event.
     */
    private val bufferingWatch = BufferingWatch()
    // total time spent buffering content
    private val bufferingTime = Accumulator()
    /**
     * Emits once each time startPlayingVideo runs, that is, after access checks pass or are
     * skipped.
     */
    private val contentPassedAccessChecksEvent = PublishSubject.create<Unit>()
    // -1 means the trigger point is not set
    private var midrollTriggerPoint = -1L
    /**
     * Wall-clock milliseconds at which BufferingContent was entered, or 0 when content is not
     * buffering. changeState adds the elapsed time to bufferingTime when it leaves that state.
     */
    private var bufferingSince = 0L

    /**
     * Synchronous read of the current state, used by event handlers that decide based on the state
     * at the moment the event arrives.
     */
    val playerStateSync: PlayerState
        get() = playerState.value
    val loadContext: Observable<LoadContext>
        get() = latestLoadContext
    /**
     * Consecutive equal error events are collapsed into one for subscribers.
     */
    override val exceptions: Observable<PlayerErrorEvent>
        get() = playerErrorEvents.distinctUntilChanged()

    /**
     * Subscribers get the current state at once, because the subject has a default value, and then
     * only actual changes.
     */
    override fun getPlayerState(): Observable<PlayerState> =
        playerState.asObservable().distinctUntilChanged()

    /**
     * Consecutive identical choices are collapsed.
     */
    fun getSleepTimerChoiceInMinutes(): Observable<Int> =
        sleepTimerChoiceInMinutes.distinctUntilChanged()

    /**
     * Every state change re-evaluates which player to follow: ad progress while in an ad playback
     * state, content progress otherwise. Player replacement is followed too, through the inner
     * switchMap.
     */
    override val progressState: Observable<Progress>
        get() = playerState.asObservable().switchMap { currentState ->
            if (currentState in PlayerStates.adPlayback) {
                adPlayer.switchMap { it.progress.asObservable() }
            } else {
                contentPlayer.switchMap { it.progress.asObservable() }
            }
        }

    /**
     * take(1) pins the stream to the content player that is current at subscription time, so a
     * player created by a later load is not followed.
     */
    override val currentContentProgress: Observable<Progress>
        get() = contentPlayer
            .take(1)
            .switchMap { it.progress.asObservable().distinctUntilChanged() }

    /**
     * Like currentContentProgress, this is pinned to the ad player that is current when
     * subscribed.
     */
    override val currentAdProgress: Observable<Progress>
        get() = adPlayer
            .take(1)
            .switchMap { it.progress.asObservable().distinctUntilChanged() }

    override val currentAd: Observable<Ad>
        get() = this.adPlayer.switchMap { it.currentAd }

    override val adBreaks: Observable<List<AdBreak>>
        get() = adPlayer.switchMap { it.getAdBreaks() }

    /**
     * Emits only after both a load context and a content progress value exist, then recomputes on
     * every progress tick and on every context change.
     */
    override val isContentAtEndCredits: Observable<Boolean>
        get() = Observables
            .combineLatest(
                latestLoadContext,
                contentPlayer.switchMap { it.progress.asObservable() }
            )
            .map { contentPair -> CreditsUtils.isEndCredits(contentPair.first.mediaXml, contentPair.second) }

    override val currentContent: Observable<MediaXml>
        get() = latestLoadContext
            .map { it.mediaXml }
            .distinctUntilChanged()


    /**
     * Only queues the request. Releasing the old video and starting the new one happens
     * asynchronously on the main thread.
     */
    override fun load(loadContextValue: LoadContext) {
        loadContentEvents.onNext(loadContextValue)
    }

    /**
     * Called on every load, because ad players are never reused.
     */
    protected abstract fun createAdPlayer(mediaXml: MediaXml): AdPlayer
    /**
     * Called when no content player exists yet or when canLoad rejects reusing the current one.
     */
    protected abstract fun createContentPlayer(mediaXml: MediaXml): ContentPlayer
    protected abstract fun saveUnfinished(position: UnfinishedPosition)
    protected abstract fun deleteUnfinished(id: String, historyItemType: HistoryItemType)
    /**
     * Returning false makes the current content player be released and replaced with a new one for
     * the given media.
     */
    protected abstract fun canLoad(contentPlayer: ContentPlayer, mediaXml: MediaXml): Boolean
    /**
     * Invoked off the main thread, on the computation scheduler, once both analytics
     * specifications have been fetched. createDefaultPlayerAnalyticsEventListener is available as
     * a ready-made implementation.
     */
    protected abstract fun createPlayerAnalyticsEventListener(
        loadContext: LoadContext,
        loggerIniSpec: JSONSpecification,
        targetIniSpec: JSONSpecification,
        passthroughVariables: MutableMap<String, String>
    ): PlayerAnalyticsEventListener

    /**
     * Throws if no load context has been emitted yet, so it may only be used after the first load
     * has reached bindVideoLoading.
     */
    protected val loadContextSync: LoadContext
        get() = this.latestLoadContext.value!!

    /**
     * Stores the views that players are attached to in preparePlayers on later loads. Players that
     * have already been prepared are not re-attached.
     */
    fun providePlayerContainers(adContainer: FrameLayout, contentContainer: ViewGroup) {
        adOverlayProvider = adContainer
        contentContainerProvider = contentContainer
    }

    /**
     * On the first call there is no content player yet, so only the load pipeline is subscribed.
     */
    override fun initialize() {
        DevLog.i(TAG(), "initialize")
        bindOnInitObservables()
        contentPlayer.value?.initialize()
    }

    private fun preparePlayers(contentPlayer: ContentPlayer, adPlayer: AdPlayer) {
        DevLog.i(TAG(), "preparePlayers")
        prepareContentPlayer(contentPlayer)
        prepareAdPlayer(adPlayer)
    }

    private fun prepareContentPlayer(contentPlayer: ContentPlayer) {
        contentContainerProvider?.let { contentPlayer.initViews(it) }
    }

    /**
     * FreeWheel video ad players additionally observe this player's state stream.
     */
    private fun prepareAdPlayer(adPlayer: AdPlayer) {
        adOverlayProvider?.let { adPlayer.initViews(it) }
        if (adPlayer is FreeWheelVideoAdPlayer) {
            adPlayer.bindSetFreewheelVideoStateChanges(getPlayerState())
        }
    }

    /**
     * There are three outcomes. With no existing player, a new one is created and initialized. If
     * canLoad accepts the existing player for the new media, it is returned unchanged. Otherwise
     * the existing player is released and a new one is created and initialized.
     */
    private fun initializeContentPlayer(loadContext: LoadContext): ContentPlayer {
        val player = this.contentPlayer.value
        return if (player == null) {
            createContentPlayer(loadContext.mediaXml)
                .also { it.initialize(); DevLog.i(TAG(), "Contentplayer initialized") }
        } else if (canLoad(player, loadContext.mediaXml)) {
            player
        } else {
            player.release()
            createContentPlayer(loadContext.mediaXml)
                .also { DevLog.i(TAG(), "Contentplayer initialized"); it.initialize() }
        }
    }

    /**
     * The previous ad player is released and a new one is created and initialized on every load.
     */
    private fun initializeAdPlayer(loadContext: LoadContext): AdPlayer {
        adPlayer.value?.release()
        return createAdPlayer(loadContext.mediaXml)
            .also { it.initialize() }
    }

    /**
     * Overrides that skip this base call lose load handling entirely.
     */
    protected open fun bindOnInitObservables() {
        bindVideoLoading()
    }

    /**
     * Runs once per load, after the new players have been pushed into their subjects. All bindings
     * here are registered with unsubscribeOnReleaseVideo and are rebuilt on each load, so
     * overrides need to keep this base call.
     */
    protected open fun bindOnLoadContextObservables() {
        bindSaveUnfinished()
        bindDeleteUnfinished()
        bindErrors()
        bindContentEvents()
        bindAdEvents()
        bindMidrollCheck()
        bindBufferingForLongTime()
        videoAnalyticsManager.bindAnalyticsEvents()
    }

    // emits when the content player starts seeking
    private val seekingNowEvents: Observable<Unit>
        get() = contentPlayer
            .switchMap { it.seekingNow.asObservable() }
            .filter { it.seeking }
            .map {}

    /**
     * The content type label comes from the first matching media flag in the order shown. Media
     * that is not valid, or a failure while reading the load context, yields "Unknown".
     */
    private fun bindBufferingForLongTime() {
        bufferingWatch.getContentPlayerHasBufferedForLongTime(seekingNowEvents, getPlayerState())
            .subscribe {
                val contentType = try {
                    val media = loadContextSync.mediaXml
                    when {
                        media.isValidContent.not() -> "Unknown"
                        media.isAudioBook -> "BOOK"
                        media.isPodcast -> "PODCAST"
                        media.isLive -> "LIVE"
                        media.isHls -> "HLS"
                        media.isDrmProtected -> "DRM"
                        else -> "Unknown"
                    }
                } catch (e: Throwable) {
                    "Unknown"
                }

                addErrorEvent(
                    PridarelPlayerErrorEvent(
                        PlayerErrorEvent.Type.BufferingForLongTime,
                        "Buffering for a long time ($contentType)"
                    )
                )
            }
            .let { unsubscribeOnReleaseVideo(it) }
    }

    /**
     * Each of the three sources contributes only its first value, so the combined stream emits at
     * most once: after the geoblock result, the permission result and an ads-loaded true have all
     * arrived. Nothing here limits how long it waits for ads to load. An exception thrown in the
     * combiner reaches the subscriber's error handler in bindVideoLoading.
     */
    private fun doAccessChecks(loadContext: LoadContext): Observable<LoadContext> {
        DevLog.i(TAG(), "Accesschecks starting")
        return Observables.combineLatest(
            checkGeoblock(loadContext.mediaXml)
                .take(1)
                .doOnEach { DevLog.i(TAG(), "geoblock accesscheck completed") },
            checkAccess(loadContext.mediaXml)
                .take(1)
                .doOnEach { DevLog.i(TAG(), "permission accesscheck completed") },
            adPlayer
                .switchMap { it.adsLoaded }
                .filter { it == true }
                .take(1)
                .doOnEach { DevLog.i(TAG(), "ad accesscheck completed") },
        ) { geoblockResult, accessCheckResult, _ ->
            DevLog.i(TAG(), "Accesschecks done")
            // Geoblocking is checked before permission, so a blocked item reports Geoblocked even
            // when permission also failed.
            if (geoblockResult.blocked) {
                throw PridarelPlayerErrorEvent(
                    PlayerErrorEvent.Type.Geoblocked, geoblockResult.message
                )
            }
            // Any result other than Failed or Error lets loading continue with the unchanged
            // context.
            when (accessCheckResult) {
                is VideoAuthAccessResult.Failed -> {
                    throw PridarelPlayerErrorEvent(
                        PlayerErrorEvent.Type.Forbidden,
                        "no valid permission"
                    )
                }
                is VideoAuthAccessResult.Error -> {
                    throw PridarelPlayerErrorEvent(
                        PlayerErrorEvent.Type.PlaybackError,
                        "permission check request failed with error code " + accessCheckResult.errorCode
                    )
                }
                else -> {
                }
            }
            loadContext
        }
    }

    /**
     * Both streams follow player replacement through switchMap and are disposed on releaseVideo.
     */
    private fun bindErrors() {
        contentPlayer
            .switchMap { it.errorEvents }
            .subscribe { handleContentPlayerError(it) }
            .let { unsubscribeOnReleaseVideo(it) }

        adPlayer
            .switchMap { it.errorEvents }
            .subscribe { handleAdPlayerError(it) }
            .let { unsubscribeOnReleaseVideo(it) }
    }

    private fun checkAccess(xml: MediaXml): Observable<VideoAuthAccessResult> =
        gatlingRepository.getAccessCheck(xml)

    private fun checkGeoblock(xml: MediaXml): Observable<GeoBlock> = gatlingRepository.geoblock(xml)

    /**
     * Two bindings work together here. The first sets a midroll trigger point once enough distinct
     * positions have played, unless the load context or a previous ad already set one. The second
     * checks every progress tick against the ad breaks and starts a midroll when one is due.
     */
    private fun bindMidrollCheck() {
        // Takes the 61st distinct content position and uses it as the trigger point, but only if
        // none has been set. If the stream fails, a NonFatal error is reported instead.
        contentPlayer
            .switchMap { it.progress.asObservable() }
            .map { it.current }
            .distinctUntilChanged()
            .skip(60L) // skip the first 60 distinct positions
            .take(1L)
            .subscribe(
                { position: Long ->
                    if (midrollTriggerPoint == -1L) {
                        midrollTriggerPoint = position
                        DevLog.i(TAG(), "Midroll trigger point set to $position")
                    }
                },
                { ex -> addErrorEvent(PridarelPlayerErrorEvent(PlayerErrorEvent.Type.NonFatal, "Midrollcheck trigger set failed", ex)) })
            .let(::unsubscribeOnReleaseVideo)

        // The combination emits only once every source has a value, including at least one list of
        // ad breaks. The take(1) sources capture the players that are current at subscription
        // time, which are this load's players, because bindings are created after the players are
        // emitted.
        val contentPlayerProgressWithContentPlayerAndAdPlayerAndPlayerState =
            Observables.combineLatest(
                contentPlayer.switchMap { it.progress.asObservable() },
                adPlayer.switchMap { it.getAdBreaks() },
                getPlayerState(),
                contentPlayer.take(1),
                adPlayer.take(1)
            ) { progress, cues, playerState, contentPlayer, adPlayer ->
                MidrollCheckContext(progress, cues, playerState, adPlayer, contentPlayer)
            }

        // When a midroll is due, the state is set to BufferingAd before ads are requested. This
        // makes the PlayingContent check fail on following ticks, so one break does not trigger
        // repeated requests.
        contentPlayerProgressWithContentPlayerAndAdPlayerAndPlayerState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { context ->
                if (contentIsAtValidPositionForMidroll(context.playerState, context.progress, context.adBreaks)) {
                    adEventPlayed()
                    changeState(PlayerState.BufferingAd)
                    pauseContentForAdPlayback()
                    context.adPlayer.requestAds(
                        Ad.AdType.midroll, midrollTriggerPoint, context.contentPlayer.progress.value.current
                    )
                }
            }
            .let(::unsubscribeOnReleaseVideo)
    }

    /**
     * A snapshot of one emission of the combined midroll inputs, passed to the check and the ad
     * request.
     */
    private data class MidrollCheckContext(
        val progress: Progress,
        val adBreaks: List<AdBreak>,
        val playerState: PlayerState,
        val adPlayer: AdPlayer,
        val contentPlayer: ContentPlayer
    )

    // bind analytics manager for the content with its own logger.ini
    private fun bindAnalyticsManager(loadContext: LoadContext) {
        // do not send analytics for audiobooks at all
        if (loadContext.mediaXml.isAudioBook) return

        /**
         * Any failure while building the listener completes the stream without a value, so that
         * load simply sends no analytics.
         */
        getPlayerAnalyticsEventListener(
            env.getAnalyticsPlaceholders(loadContext.mediaXml.passthroughVariables), loadContext
        )
            .onErrorResumeNext(Observable.empty()) // jos failaa, ei raportoida kls.
            .subscribe { videoAnalyticsManager.logEventDistributor.onNext(it) }
            .let(::unsubscribeOnReleaseVideo)
    }

    /**
     * For podcasts, the logger targets are reduced to those keyed "rac" or "ga", with events and
     * heartbeat kept, and the target spec keeps only its heartbeat, with no targets or events.
     * Every other media type uses both specs unchanged.
     */
    fun createDefaultPlayerAnalyticsEventListener(
        loadContext: LoadContext,
        loggerIniSpec: JSONSpecification,
        targetIniSpec: JSONSpecification,
        passthroughVariables: MutableMap<String, String>
    ): PlayerAnalyticsEventListener {
        return if (loadContext.mediaXml.isPodcast) {
            val targetKeysAllowedForPodcasts: List<String> = listOf("rac", "ga")
            val loggerSpec = JSONSpecification(
                loggerIniSpec.targets.filterKeys { it in targetKeysAllowedForPodcasts },
                loggerIniSpec.events,
                loggerIniSpec.heartBeatSpec
            )
            val targetSpec =
                JSONSpecification(mapOf(), mapOf(), targetIniSpec.heartBeatSpec)
            DefaultPlayerAnalyticsEventListener(env, loggerSpec, targetSpec, passthroughVariables)
        } else {
            DefaultPlayerAnalyticsEventListener(
                env, loggerIniSpec, targetIniSpec, passthroughVariables
            )
        }
    }

    /**
     * The response body is parsed as a target ini schema for the configured client. Being open, it
     * can be replaced, for example with a fixed specification.
     */
    open fun getTargetIniSpecification(): Observable<JSONSpecification> =
        env.analyticsApi.getTargetIni()
            .map {
                JSONSpecification.parse(
                    it.string(),
                    SchemaType.TargetIniSchema,
                    env.options.loggerIniClient
                )
            }
            .toObservable()

    /**
     * The response body is parsed as a logger ini schema for the configured client.
     */
    open fun getLoggerIniSpecification(): Observable<JSONSpecification> =
        env.analyticsApi.getLoggerIni()
            .map {
                JSONSpecification.parse(
                    it.string(), SchemaType.LoggerIniSchema, env.options.loggerIniClient
                )
            }
            .toObservable()

    /**
     * Each specification is fetched with the RetryWithDelayOrEmpty(3, 1000) retry policy and only
     * its first value is used. The listener is built once both have arrived, on the computation
     * scheduler.
     */
    private fun getPlayerAnalyticsEventListener(
        placeholders: MutableMap<String, String>, loadContext: LoadContext
    ): Observable<PlayerAnalyticsEventListener> = Observables.combineLatest(
        getLoggerIniSpecification()
            .retryWhen(RetryWithDelayOrEmpty(3, 1000))
            .take(1),
        getTargetIniSpecification()
            .retryWhen(RetryWithDelayOrEmpty(3, 1000))
            .take(1),
    ).observeOn(Schedulers.computation())
        .map { (loggerIniSpec, targetIniSpec) ->
            createPlayerAnalyticsEventListener(
                loadContext, loggerIniSpec, targetIniSpec, placeholders
            )
        }

    /**
     * Does nothing when no content player exists yet.
     */
    override fun seek(pos: Long) {
        val currentProgress = contentPlayer.value?.progress?.value
        DevLog.i(TAG(), "Seek $pos, currently $currentProgress")
        contentPlayer.value?.seek(pos)
    }

    /**
     * Resets per-playback state first: the buffering total, the midroll trigger point taken from
     * the load context, and the ads timestamp. It then signals that access checks passed, and
     * either starts playback or waits in PausedContent for resume().
     */
    private fun startPlayingVideo(
        contentPlayer: ContentPlayer, adPlayer: AdPlayer, loadContext: LoadContext
    ) {
        bufferingTime.reset()
        midrollTriggerPoint = loadContext.midrollTriggerPoint
        adsShownTimestamp.onNext(0)
        contentPassedAccessChecksEvent.onNext(Unit)

        if (loadContext.autostart) startPlayback(contentPlayer, adPlayer)
        else {
            changeState(PlayerState.PausedContent)
            needToStartPlaybackOnResume = true
        }
    }

    /**
     * Prerolls are requested at offset 0 together with the current content position. Without
     * prerolls, content is started with the media reloaded.
     */
    private fun startPlayback(contentPlayer: ContentPlayer, adPlayer: AdPlayer) {
        needToStartPlaybackOnResume = false
        if (shouldPlayPrerollAds(adPlayer)) {
            pauseContentForAdPlayback()
            changeState(PlayerState.BufferingAd)
            adPlayer.requestAds(Ad.AdType.preroll, 0, contentPlayer.progress.value.current)
        } else {
            continuePlayback(contentPlayer, true)
        }
    }

    /**
     * Each position emitted by the manager is handed to the subclass. Failures are reported as
     * NonFatal, and after an error this subscription receives no more values.
     */
    private fun bindSaveUnfinished() {
        unfinishedManager
            .getSavePeriods(this)
            .subscribe({
                saveUnfinished(it)
            }, { ex ->
                addErrorEvent(
                    PridarelPlayerErrorEvent(
                        PlayerErrorEvent.Type.NonFatal,
                        "Failed to save unfinished progress",
                        ex
                    )
                )
            })
            .let { unsubscribeOnReleaseVideo(it) }
    }

    /**
     * Podcasts are deleted by episode id as PODCAST history. Everything else is deleted by parent
     * id as VIDEO history.
     */
    private fun bindDeleteUnfinished() {
        unfinishedManager
            .getDeletePeriods(this)
            .subscribe({
                if (it.isPodcast)
                    deleteUnfinished(it.podcastEpisodeId, HistoryItemType.PODCAST)
                else
                    deleteUnfinished(it.parentId.toString(), HistoryItemType.VIDEO)
            }, { ex ->
                addErrorEvent(
                    PridarelPlayerErrorEvent(
                        PlayerErrorEvent.Type.NonFatal,
                        "Failed to delete unfinished progress",
                        ex
                    )
                )
            }).let { unsubscribeOnReleaseVideo(it) }
    }

    /**
     * For each load request, the previous video is released first, which disposes per-video
     * subscriptions and sets NotLoaded. The new context is then published and the state becomes
     * Loading. Players must be pushed into their subjects before doAccessChecks runs, because its
     * ads-loaded check reads the ad player subject.
     */
    private fun bindVideoLoading() {
        loadContentEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { loadContext ->
                DevLog.i(TAG(), "on LoadContext emit")
                releaseVideo()
                latestLoadContext.onNext(loadContext)
                changeState(PlayerState.Loading)
                // For this media id, adPlayer.load and the access checks are skipped and playback
                // starts immediately.
                if (loadContext.mediaXml.mediaId == -2147483647) {
                    val contentPlayer = initializeContentPlayer(loadContext)
                    val adPlayer = initializeAdPlayer(loadContext)
                    preparePlayers(contentPlayer, adPlayer)
                    this.contentPlayer.onNext(contentPlayer)
                    this.adPlayer.onNext(adPlayer)
                    this.startPlayingVideo(contentPlayer, adPlayer, loadContext)
                } else {
                    val contentPlayer = initializeContentPlayer(loadContext)
                    val adPlayer = initializeAdPlayer(loadContext)
                    preparePlayers(contentPlayer, adPlayer)
                    // The ad player is loaded before it is published, so its adsLoaded stream can
                    // be observed by the access checks that follow.
                    adPlayer.load(loadContext)
                    this.contentPlayer.onNext(contentPlayer)
                    this.adPlayer.onNext(adPlayer)

                    // Checks run on the io scheduler and their result is handled on the main
                    // thread. A PlayerErrorEvent thrown by the checks is reported as it is, and
                    // any other exception is wrapped as a PlaybackError.
                    doAccessChecks(loadContext)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            this.startPlayingVideo(contentPlayer, adPlayer, it)
                        }, {
                            if (it is PlayerErrorEvent) {
                                addErrorEvent(it)
                            } else {
                                addErrorEvent(
                                    PridarelPlayerErrorEvent(
                                        PlayerErrorEvent.Type.PlaybackError,
                                        "Exception while doing accesschecks",
                                        it
                                    )
                                )
                            }
                        })
                        .let { unsubscribeOnReleaseVideo(it) }
                }
                // Analytics and the per-load bindings are attached after the players have been
                // emitted. Since the subjects replay, these bindings see the current players
                // immediately.
                bindAnalyticsManager(loadContext)
                bindOnLoadContextObservables()
            }
            .let { unsubscribeOnRelease(it) }
    }

    fun adEventPlayed() {
        adsShownTimestamp.onNext(System.currentTimeMillis())
    }

    /**
     * Translates content player events into state changes, postroll requests, resumes after seeks
     * and midroll trigger updates.
     */
    private fun bindContentEvents() {
        contentPlayer
            .switchMap { it.contentResumed }
            .subscribe {
                changeState(PlayerState.PlayingContent)
            }
            .let { unsubscribeOnReleaseVideo(it) }

        // End of content is ignored while an ad is playing. Otherwise content is stopped and a
        // postroll is requested. Completion of the postroll slot then sets EndedContent in
        // bindAdEvents.
        contentPlayer
            .switchMap { it.contentEnded }
            .filter { playerStateSync != PlayerState.PlayingAd }
            .switchMap { Observables.combineLatest(adPlayer.take(1), contentPlayer.take(1)) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (adPlayer, contentPlayer) ->
                pauseContentForAdPlayback()
                changeState(PlayerState.PlayingAd)
                adPlayer.requestAds(Ad.AdType.postroll, 0, contentPlayer.progress.value.current)
            }
            .let { unsubscribeOnReleaseVideo(it) }

        // The state is sampled when the pause arrives. Only content states move to PausedContent,
        // so pauses during ads or after release do not change the state.
        contentPlayer
            .switchMap { it.contentPaused }
            .switchMap { Observable.just(this.playerStateSync) }
            .filter { it !in PlayerStates.adPlayback && it != PlayerState.NotLoaded }
            .subscribe { changeState(PlayerState.PausedContent) }
            .let { unsubscribeOnReleaseVideo(it) }

        // Buffering moves to BufferingContent only outside ad playback, and its end returns to
        // PlayingContent only from BufferingContent.
        contentPlayer
            .switchMap { it.buffering.asObservable() }
            .subscribe { buffering ->
                if (buffering && playerStateSync !in PlayerStates.adPlayback) {
                    changeState(PlayerState.BufferingContent)
                } else if (!buffering && playerStateSync == PlayerState.BufferingContent) {
                    changeState(PlayerState.PlayingContent)
                }
            }
            .let { unsubscribeOnReleaseVideo(it) }

        // After a seek, playback continues without reloading media, which goes through doResume.
        contentPlayer
            .switchMap { it.seekCompleted }
            .switchMap { Observables.combineLatest(contentPlayer.take(1), adPlayer.take(1)) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { continuePlayback(it.first, false) }
            .let { unsubscribeOnReleaseVideo(it) }

        // A backward seek moves an already set trigger point to the seek target, so breaks after
        // that point become eligible again. For example, a trigger at 600000 and a seek from
        // 900000 to 300000 set the trigger to 300000.
        contentPlayer
            .switchMap { it.seekingNow.asObservable() }
            .filter { it.seeking }
            .distinctUntilChanged()
            .subscribe {
                if (it.nextMs < it.previousMs &&
                    midrollTriggerPoint != -1L
                ) {
                    midrollTriggerPoint = it.nextMs
                    DevLog.i(TAG(), "Seeked backwards: midroll trigger point set to ${it.nextMs}")
                }
            }
            .let { unsubscribeOnReleaseVideo(it) }
    }

    // Has the content played enough and hits a midroll break yet unplayed, considering seeks etc.
    private fun contentIsAtValidPositionForMidroll(
        playerState: PlayerState, progress: Progress, adBreaks: List<AdBreak>
    ): Boolean {
        // Keeps the breaks starting at or after the trigger point and at or before the current
        // position. For example, with breaks at 300000 and 900000 and a trigger of 301000,
        // position 905000 qualifies through the 900000 break, while position 600000 yields
        // nothing.
        val midrollsPassed = adBreaks.filter { it.startTimeMs >= midrollTriggerPoint }
        val firstMidrollPassedAndUnplayed = midrollsPassed.filter { it.startTimeMs <= progress.current }

        // A positive max excludes content whose duration is still unknown. Live content and an
        // unset trigger point never qualify.
        return (progress.max > 0 &&
            playerState == PlayerState.PlayingContent &&
            !progress.live &&
            midrollTriggerPoint != -1L &&
            firstMidrollPassedAndUnplayed.isNotEmpty())
    }

    /**
     * With reloadMedia, which is used after prerolls, after midrolls and at first start, resources
     * freed for an ad are reclaimed and the media is set again, first refreshing playback tokens
     * when the player needs them. Without reloadMedia it only resumes according to the state.
     */
    private fun continuePlayback(contentPlayer: ContentPlayer, reloadMedia: Boolean) {
        DevLog.i(TAG(), "ContinuePlayback")
        if (reloadMedia) {
            val loadContext = loadContextSync
            val startingPosition = loadContext.startTime
            contentPlayer.reclaimResourcesAfterAd()
            if (contentPlayer.needToRefreshPlaybackTokens()) {
                // On success, the player reloads the refreshed context and resumes, and that
                // context becomes the latest one. A failed result or an error falls back to the
                // last media source and reports a NonFatal error.
                contentPlayer.tokenProvider.reloadTokensForLoadContext(loadContext.copy(startTime = startingPosition))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        if (result is ContentPlayerTokenReloadResult.Success) {
                            contentPlayer.releaseVideo()
                            contentPlayer.load(result.newLoadContext)
                            contentPlayer.resume()
                            this.latestLoadContext.onNext(result.newLoadContext)
                        } else {
                            this.addErrorEvent(
                                PridarelPlayerErrorEvent(
                                    PlayerErrorEvent.Type.NonFatal,
                                    "Failed to refresh playback tokens for current media, trying to reload last mediasource"
                                )
                            )
                            contentPlayer.setLastMediaSourceToPlayer()
                        }
                    }, {
                        this.addErrorEvent(
                            PridarelPlayerErrorEvent(
                                PlayerErrorEvent.Type.NonFatal,
                                "Failed to refresh playback tokens for current media, trying to reload last mediasource"
                            )
                        )
                        contentPlayer.setLastMediaSourceToPlayer()
                    })
                    .let { unsubscribeOnReleaseVideo(it) }
            } else {
                contentPlayer.setLastMediaSourceToPlayer()
            }
        } else {
            doResume()
        }
    }

    /**
     * Translates ad player events into states. Slot completion either ends the item (postroll) or
     * returns to content with the media reloaded.
     */
    private fun bindAdEvents() {
        adPlayer
            .switchMap { it.adStarted }
            .subscribe { changeState(PlayerState.PlayingAd) }
            .let { unsubscribeOnReleaseVideo(it) }

        adPlayer
            .switchMap { it.adResumed }
            .subscribe { changeState(PlayerState.PlayingAd) }
            .let { unsubscribeOnReleaseVideo(it) }

        adPlayer
            .switchMap { it.adSlotCompleted }
            .switchMap {
                Observables.combineLatest(
                    Observable.just(it), contentPlayer.take(1), adPlayer.take(1)
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (adType, contentPlayer, adPlayer) ->
                if (adType == Ad.AdType.midroll) {
                    // Moving the trigger to the content position after a midroll stops the breaks
                    // that start before it from being played again.
                    midrollTriggerPoint = contentPlayer.progress.value.current
                }
                adEventPlayed()

                if (adType == Ad.AdType.postroll) changeState(PlayerState.EndedContent)
                else {
                    changeState(PlayerState.PlayingContent)
                    continuePlayback(contentPlayer, true)
                }
            }
            .let { unsubscribeOnReleaseVideo(it) }

        adPlayer
            .switchMap { it.adPaused }
            .subscribe { changeState(PlayerState.PausedAd) }
            .let { unsubscribeOnReleaseVideo(it) }

        // A single finished ad leaves the player buffering until the next ad starts or the slot
        // completes.
        adPlayer
            .switchMap { it.adCompleted }
            .subscribe { changeState(PlayerState.BufferingAd) }
            .let { unsubscribeOnReleaseVideo(it) }
    }

    /**
     * Prerolls play only if the ad player has not shown them, the load context does not mark them
     * as played, and no ad is playing already.
     */
    private fun shouldPlayPrerollAds(adPlayer: AdPlayer): Boolean {
        return !adPlayer.preRollsShown() &&
            !loadContextSync.prerollsPlayed &&
            playerStateSync !in PlayerStates.adPlayback
    }

    private fun handleContentPlayerError(error: PlayerErrorEvent) {
        DevLog.i(TAG(), "content player error", error)
        this.addErrorEvent(error)
    }

    private fun handleAdPlayerError(error: PlayerErrorEvent) {
        DevLog.i(TAG(), "ad player error", error)
        this.addErrorEvent(error)
    }

    /**
     * Stops content and records its position as the start time of a new load context, so that
     * reloading after the ad resumes at the same point. Requires a load context to exist.
     */
    private fun pauseContentForAdPlayback() {
        DevLog.i(TAG(), "StopContentForAdPlayback")
        val contentPlayer = this.contentPlayer.value
        contentPlayer?.stopPlaybackAndFreeResourcesForAd()
        val newLoadContext = loadContextSync.copy(startTime = getNewStartTime(contentPlayer))
        contentPlayer?.onLoadContextUpdated(newLoadContext)
        latestLoadContext.onNext(newLoadContext)
    }

    /**
     * Keeps the kind of start time and takes the player's current value of that kind. A value of 0
     * from the player, or a missing player, keeps the old start time. For example,
     * OffsetFromStart(0) with the player at 125000 becomes OffsetFromStart(125000).
     */
    private fun getNewStartTime(contentPlayer: ContentPlayer?): ContentStartTime {
        val timestamp = loadContextSync.startTime
        return when (timestamp) {
            is ContentStartTime.OffsetFromStart -> {
                val position = contentPlayer?.progress?.value?.current ?: 0L
                if (position != 0L) ContentStartTime.OffsetFromStart(position) else timestamp
            }
            is ContentStartTime.DateTimeTimestamp -> {
                val currentDateTime = contentPlayer?.getDateTimeTimestampInMs() ?: 0L
                if (currentDateTime != 0L) ContentStartTime.DateTimeTimestamp(currentDateTime) else timestamp
            }
        }
    }

    /**
     * Pauses both players, where present.
     */
    override fun pause() {
        DevLog.i(TAG(), "Pause")
        contentPlayer.value?.pause()
        adPlayer.value?.pause()
    }

    /**
     * If playback is still waiting for a resume, resuming starts it, prerolls included. If content
     * has ended, the item is reloaded from offset 0. Otherwise it resumes without reloading.
     * Without both players, it falls back to doResume.
     */
    override fun resume() {
        val contentPlayer = contentPlayer.value
        val adPlayer = adPlayer.value
        if (contentPlayer != null && adPlayer != null) {
            if (needToStartPlaybackOnResume) startPlayback(contentPlayer, adPlayer)
            else if (this.playerState.value == PlayerState.EndedContent) {
                load(loadContextSync.copy(startTime = ContentStartTime.OffsetFromStart(0L)))
            } else continuePlayback(contentPlayer, false)
        } else {
            doResume()
        }
    }

    /**
     * Resumes whichever player the current state belongs to. In EndedContent it seeks to 1. While
     * Loading, only the media id compared in bindVideoLoading resumes the content player.
     */
    private fun doResume() {
        DevLog.i(TAG(), "DoResume")
        val contentPlayer = contentPlayer.value
        val adPlayer = adPlayer.value
        val playerState = playerStateSync
        val mediaId = latestLoadContext.value?.mediaXml?.mediaId
        when {
            playerState in PlayerStates.adPlayback -> adPlayer?.resume()
            playerState == PlayerState.EndedContent -> seek(1)
            playerState in PlayerStates.contentPlayback -> contentPlayer?.resume()
            playerState == PlayerState.Loading &&
            mediaId == -2147483647 &&
            contentPlayer != null -> contentPlayer.resume()
        }
    }

    /**
     * The target is clamped to the range from 0 to max. For example, at 10000 of 60000 a delta of
     * -15000 seeks to 0 and a delta of 70000 seeks to 60000.
     */
    override fun seekDelta(delta: Long) {
        val progress = contentPlayer.value?.progress?.value ?: Progress(0L, 0L, false)
        seek(max(0L, min(progress.current + delta, progress.max)))
    }

    override fun seekToLive() {
        DevLog.i(TAG(), "SeekToLive")
        contentPlayer.value?.seekToLive()
    }

    /**
     * Players stay in their subjects after this, and the content player may be reused by the next
     * load through canLoad. The state is set to NotLoaded last.
     */
    open fun releaseVideo() {
        DevLog.i(TAG(), "ReleaseVideo")
        needToStartPlaybackOnResume = false
        this.onReleaseVideo()
        this.contentPlayer.value?.releaseVideo()
        this.adPlayer.value?.release()
        cleanUpFreewheel()
        videoAnalyticsManager.onReleaseVideo()
        resetMidStreamCheck()
        changeState(PlayerState.NotLoaded)
    }

    /**
     * Pauses, then loads the next item only if the current content is valid and a next item
     * exists. A missing next item or any lookup error leaves nothing loaded. take(1) limits this
     * to one load.
     */
    override fun loadNextInSequence() {
        pause()
        this.currentContent
            .filter { it.isValidContent }
            .switchMap { currentMediaXml ->
                Observables.combineLatest(
                    getNextInSequenceMediaXml(currentMediaXml), Observable.just(currentMediaXml)
                )
            }
            .map { (mediaXml, currentMediaXml) ->
                LoadContext(
                    mediaXml,
                    ContentStartTime.OffsetFromStart(0L),
                    Recommendations.RecommendationType.next_in_sequence,
                    currentMediaXml.mediaId.toString()
                )
            }
            .take(1)
            .subscribe { load(it) }
            .let { unsubscribeOnReleaseVideo(it) }
    }

    /**
     * The "no next item" marker is filtered out, and failures end the stream without a value.
     */
    private fun getNextInSequenceMediaXml(xml: MediaXml): Observable<MediaXml> =
        gatlingRepository.getNextInSequenceRecommendations(xml.mediaId)
            .map { it.next_in_sequence }
            .filter { it != Recommendations.NON_EXISTING_MEDIA_ID }
            .switchMap { gatlingRepository.getMediaXml(it) }
            .onErrorResumeNext(Observable.empty())

    /**
     * The content player is also released fully after releaseVideo, unlike in releaseVideo alone.
     */
    override fun release() {
        onRelease()
        releaseVideo()
        contentPlayer.value?.release()
        adPlayer.value?.release()
        videoAnalyticsManager.onRelease()

        cleanUpFreewheel()
    }

    /**
     * Clears the static context held by the FreeWheel cookie store. Any throwable raised while
     * doing so is ignored.
     */
    private fun cleanUpFreewheel() {
        try {
            AndroidCookieStore.context = null
        } catch (th: Throwable) { // ignored
        }
    }

    /**
     * Setting the current state again is a no-op, so the buffering start time is not reset.
     * Leaving BufferingContent adds the elapsed time; for example, entering it at 1000 and leaving
     * at 3500 adds 2500 to the total.
     */
    private fun changeState(state: PlayerState) {
        if (playerState.value == state) return
        DevLog.i(
            TAG(), "changeState: ${playerState.value.toString()} -> $state"
        )
        if (state == PlayerState.BufferingContent) {
            bufferingSince = System.currentTimeMillis()
        } else if (bufferingSince > 0) {
            bufferingTime.add(System.currentTimeMillis() - bufferingSince)
            bufferingSince = 0L
            DevLog.i(
                TAG(),
                "changeState: was buffering for ${bufferingTime.getValue()} milliseconds total"
            )
        }
        this.playerState.onNext(state)
    }

    /**
     * Every reported error goes through here to the exceptions stream.
     */
    protected fun addErrorEvent(errorEvent: PlayerErrorEvent) {
        this.playerErrorEvents.onNext(errorEvent)
    }

    fun resetMidStreamCheck() {
        midStreamCheckTimestamp.onNext(0L)
    }

    fun sendPauseButtonAnalyticsEvent() {
        videoAnalyticsManager.sendPauseButton()
    }

    fun sendPlayButtonAnalyticsEvent() {
        videoAnalyticsManager.sendPlayButton()
    }

    /**
     * Emits once per started playback, after access checks pass or are skipped.
     */
    fun getContentPassedAccessChecksEvent(): Observable<Unit> = contentPassedAccessChecksEvent

    /**
     * Emits the same accumulator object, which startPlayingVideo resets on each playback, so its
     * value keeps changing after emission.
     */
    fun getBufferingTime(): Observable<Accumulator> = Observable.just(bufferingTime)
}
