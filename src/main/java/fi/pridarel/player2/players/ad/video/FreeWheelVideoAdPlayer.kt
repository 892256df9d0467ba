/*
 * Plays FreeWheel video ads for one piece of content and exposes them through AdPlayer's reactive
 * streams. The first load context creates the ad manager and context, registers event listeners
 * and submits one ad request. A successful response is wrapped in AdsForPlayable and published to
 * adContexts; a failure or setup error publishes the empty instance instead. adContexts gates
 * requestAds, activity and video state forwarding, and ad-break reporting. requestAds picks and
 * plays the next slot for a break type, and FreeWheel's impression and slot events then drive
 * currentAd, progress, the started, paused, resumed and completed ad streams, and adSlotCompleted.
 */
package fi.pridarel.player2.players.ad.video

import android.app.Activity
import android.util.AndroidRuntimeException
import android.widget.FrameLayout

import fi.pridarel.core.base.rx2.ActivityLifecycleProvider
import fi.pridarel.core.base.rx2.DefaultValueSubject
import fi.pridarel.core.base.utils.PlayerErrorEvent
import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.core.player.AdProfile
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.player2.data.Ad
import fi.pridarel.player2.data.Progress
import fi.pridarel.player2.players.ad.AdBreak
import fi.pridarel.player2.players.ad.AdPlayer
import fi.pridarel.player2.players.ad.AdsForPlayable
import fi.pridarel.player2.players.businesslogic.PridarelPlayerErrorEvent
import fi.pridarel.player2.players.domain.LoadContext
import fi.pridarel.player2.players.domain.PlayerState

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import tv.freewheel.ad.AdContext
import tv.freewheel.ad.AdManager
import tv.freewheel.ad.interfaces.IAdContext
import tv.freewheel.ad.interfaces.IAdInstance
import tv.freewheel.ad.interfaces.IAdManager
import tv.freewheel.ad.interfaces.IConstants
import tv.freewheel.ad.interfaces.IEvent
import tv.freewheel.ad.interfaces.ISlot
import tv.freewheel.ad.request.config.AdRequestConfiguration
import tv.freewheel.ad.request.config.KeyValueConfiguration
import tv.freewheel.ad.request.config.SiteSectionConfiguration
import tv.freewheel.ad.request.config.VideoAssetConfiguration

val TAG = FreeWheelVideoAdPlayer::class.java.simpleName

class FreeWheelVideoAdPlayer(
    private val activity: Activity,
    private val lifecycleProvider: ActivityLifecycleProvider,
    private val env: PridarelEnv
) : AdPlayer() {

    /**
     * Assigned once in initializeFreewheel, before the ad context is created.
     */
    private lateinit var adManager: IAdManager
    /**
     * Stays uninitialized if creating the context throws, which is why several callers check
     * isInitialized first.
     */
    private lateinit var fwContext: IAdContext
    /**
     * Holds the latest ad set; later subscribers get it replayed. A successful request sets it,
     * and skipAllAds replaces it with the empty instance.
     */
    private val adContexts = BehaviorSubject.create<AdsForPlayable>()
    /**
     * Last slot handed to play; pause, resume, stop and error handling act on it. Nothing in this
     * class resets it, so after a slot ends it still refers to that slot.
     */
    private val currentlyPlayingSlot = BehaviorSubject.create<ISlot>()
    /**
     * Set on each impression start, and read both by bindSetCurrentAd and by the one-second
     * progress polling.
     */
    private val currentlyPlayingAdInstance = BehaviorSubject.create<IAdInstance>()
    /**
     * Starts with the no-ad instance, so currentAd has a value before any ad plays.
     */
    private val currentlyPlayingAd = DefaultValueSubject.create<Ad>(Ad.getNoAdInstance())
    /**
     * Overwritten by every handled ad request, and read when building Ad objects, choosing the
     * slot-end delay and reporting which break completed.
     */
    private var currentlyPlayingType = Ad.AdType.preroll
    override val currentAd: Observable<Ad>
        get() = currentlyPlayingAd.asObservable().distinctUntilChanged()
    /**
     * Emits true for every published ad set, including the empty one from skipAllAds, so true
     * means the request has settled, not that any ads exist.
     */
    override val adsLoaded: Observable<Boolean>
        get() = adContexts.map { true }

    /**
     * Given the start volume once during initialization; as a PublishSubject, it only reaches
     * subscribers attached before that.
     */
    val volume = PublishSubject.create<Float>()

    override fun initViews(adOverlay: FrameLayout) {
        super.initViews(adOverlay)
        DevLog.i(TAG, "initViews")
    }

    /**
     * Wires four subscriptions, each registered with unsubscribeOnRelease so that release tears
     * them down.
     */
    override fun initialize() {
        DevLog.i(TAG, "initialize")

        bindInitializeFreewheelOnLoadContext()
        bindSetFreewheelActivityState(lifecycleProvider)
        bindForwardProgressToAbstractPlayer()
        bindSetCurrentAd()
    }

    private fun bindSetCurrentAd() {
        currentlyPlayingAdInstance
                .subscribe {
                    currentlyPlayingAd.onNext(buildAd(it))

                }.unsubscribeOnRelease()
    }

    /**
     * Polls every second. switchMap re-reads the latest ad instance on each tick, and nothing is
     * emitted until the first impression. FreeWheel reports seconds, so playheadTime 4.5 and
     * duration 15.0 become Progress(4500, 15000, false).
     */
    private fun bindForwardProgressToAbstractPlayer() {
        Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .switchMap { currentlyPlayingAdInstance }
                .map {
                    Progress(
                            (it.playheadTime * 1000).toLong(),
                            (it.duration * 1000).toLong(),
                            false
                    )
                }
                .subscribe {
                    progress.onNext(it)
                }
                .unsubscribeOnRelease()
    }

    /**
     * Activity lifecycle is forwarded only once an ad set exists. Each new ad set restarts the
     * lifecycle subscription, and the guard covers the case where context creation failed and only
     * the empty set was published.
     */
    private fun bindSetFreewheelActivityState(lifecycleProvider: ActivityLifecycleProvider) {
        adContexts
                .switchMap { lifecycleProvider.customLifeCycle }
                .map(::activityState)
                .subscribe {
                    if (this::fwContext.isInitialized) {
                        fwContext.setActivityState(it)
                    }
                }.unsubscribeOnRelease()
    }

    /**
     * Called from outside with the player's state stream. Repeated FreeWheel video states are
     * dropped, and nothing is sent until ads have loaded or the context exists.
     */
    fun bindSetFreewheelVideoStateChanges(playerStateObservable: Observable<PlayerState>) {
        adContexts
                .switchMap { playerStateObservable.map(::videoState).distinctUntilChanged() }
                .subscribe {
                    if (this::fwContext.isInitialized) {
                        fwContext.setVideoState(it)
                    }
                }.unsubscribeOnRelease()
    }

    /**
     * The type is stored before looking up the slot so that buildAd and onSlotEnded see this
     * request's type.
     */
    private fun handleStartPlayAdPair(adRequest: AdRequestContext) {
        DevLog.i(TAG, "startPlayingAds")
        currentlyPlayingType = adRequest.type
        val nextAd = adRequest.adsForPlayable.getNextAd(
                currentlyPlayingType,
                adRequest.midrollTriggerPoint,
                adRequest.currentContentPosition,
                true)
        if (nextAd != null) {
            handleSlotFound(nextAd)
        } else {
            handleNoSlotFound(adRequest)
        }
    }

    /**
     * Clears the current ad and reports the break as completed right away, so content can continue
     * without waiting for FreeWheel events.
     */
    private fun handleNoSlotFound(adRequest: AdRequestContext) {
        DevLog.i(TAG, "no slot to play")
        currentlyPlayingAd.onNext(Ad.getNoAdInstance())
        adSlotCompleted.onNext(adRequest.type)
    }

    /**
     * Stops the previously played slot before recording and playing the new one.
     */
    private fun handleSlotFound(slot: ISlot) {
        // If this is new slot
        // stop previous slot
        currentlyPlayingSlot.value?.apply {
            stop()
        }
        currentlyPlayingSlot.onNext(slot)

        // no need to setup the video display base, the FWContext
        // takes care of that. but when there are no more ads
        // for this content (contentVideo) we need to provide
        // a new reference from next (or same ) contentVideo
        val contextAdContext = (fwContext as AdContext)
        // onSlotEnded registers a null display base, so the next slot after an ended one goes
        // through this branch.
        if (contextAdContext.temporalSlotBase == null) {
            fwContext.registerVideoDisplayBase(adOverlay)
        }

        DevLog.i(TAG, "play slot " + slot.customId)
        slot.play()
    }

    /**
     * Only the first load context initializes FreeWheel; later load contexts do not re-run this
     * setup.
     */
    private fun bindInitializeFreewheelOnLoadContext() {
        loadContext
                .take(1)
                .subscribe {
                    initializeFreewheel(it)
                }.unsubscribeOnRelease()
    }

    /**
     * Builds the ad profile, manager and context, then attaches listeners and submits the request.
     * Only an AndroidRuntimeException from creating the context is caught; it publishes the empty
     * ad set and leaves fwContext uninitialized. Listeners are added before submitting so that the
     * request's events have handlers.
     */
    private fun initializeFreewheel(context: LoadContext) {
        DevLog.i(TAG, "initializing")

        val adProfile = AdProfile(context.mediaXml, env.options, env.account.getUserRoleSynchronous())
        adManager = getAdManagerInstance(context.mediaXml)
        try {
            // A muted load starts ads at volume 0, otherwise at full volume 1.
            val startVolume = if (context.muted) 0f else 1f
            volume.onNext(startVolume)
            fwContext = getFWContextInstance(adManager, activity, startVolume)
        } catch (e: AndroidRuntimeException) {
            skipAllAds()
            return
        }

        DevLog.i(TAG, "FWContext initialized")
        val contextConsts = fwContext.constants
        configureContextEventListeners(contextConsts)
        fwContext.submitRequestWithConfiguration(getAdRequestConfiguration(adProfile), 10.0)
    }

    /**
     * Maps each FreeWheel event constant to its handler; the completion handler also needs the
     * constants to read the success key.
     */
    private fun configureContextEventListeners(contextConsts: IConstants) {

        fwContext.addEventListener(contextConsts.EVENT_REQUEST_INITIATED()) {
            onRequestInitiated(it)
        }
        fwContext.addEventListener(contextConsts.EVENT_REQUEST_COMPLETE()) {
            onRequestCompleted(it, contextConsts)
        }
        fwContext.addEventListener(contextConsts.EVENT_SLOT_STARTED()) {
            onSlotStarted(it)
        }
        fwContext.addEventListener(contextConsts.EVENT_SLOT_ENDED()) {
            onSlotEnded(it)
        }
        fwContext.addEventListener(contextConsts.EVENT_ERROR()) {
            onErrorEvent(it)
        }
        fwContext.addEventListener(contextConsts.EVENT_AD_IMPRESSION()) {
            onAdImpressionStart(it)
        }
        fwContext.addEventListener(contextConsts.EVENT_AD_IMPRESSION_END()) {
            onAdImpressionEnd(it)
        }
        fwContext.addEventListener(contextConsts.EVENT_AD_RESUME()) {
            onAdImpressionResume(it)
        }
        fwContext.addEventListener(contextConsts.EVENT_AD_PAUSE()) {
            onAdImpressionPause(it)
        }
    }

    /**
     * Each impression handler reads the ad instance from the event data under the "adInstance" key
     * and converts it with buildAd.
     */
    private fun onAdImpressionPause(it: IEvent) {
        DevLog.i(TAG, "Ad impression paused")
        val ad = it.data["adInstance"] as IAdInstance
        adPaused.onNext(buildAd(ad))
    }

    private fun onAdImpressionResume(it: IEvent) {
        DevLog.i(TAG, "Ad impression resumed")
        val ad = it.data["adInstance"] as IAdInstance
        adResumed.onNext(buildAd(ad))
    }

    /**
     * Pushes a final Progress whose current value equals its max, both taken from
     * instanceDuration, before reporting completion. The bar then ends full even between
     * one-second polls.
     */
    private fun onAdImpressionEnd(it: IEvent) {
        DevLog.i(TAG, "Ad impression ended")
        val ad = buildAd(it.data["adInstance"] as IAdInstance)
        progress.onNext(Progress(ad.instanceDuration.toLong(), ad.instanceDuration.toLong(), false))
        adCompleted.onNext(ad)
    }

    /**
     * Publishing the instance first updates currentAd and the progress polling, and progress is
     * then reset to 0 for the new ad.
     */
    private fun onAdImpressionStart(it: IEvent) {
        DevLog.i(TAG, "Ad impression started")
        val instance = it.data["adInstance"] as IAdInstance
        currentlyPlayingAdInstance.onNext(instance)
        val ad = buildAd(instance)
        progress.onNext(Progress(0, ad.instanceDuration.toLong(), false))
        adStarted.onNext(ad)
    }

    /**
     * Reports a non-fatal error, filling any missing field with a fallback text. If a slot has
     * been played, only its current ad is skipped. Otherwise every ad is skipped, the player is
     * released, and the current break type is reported as completed so content can go on.
     */
    private fun onErrorEvent(it: IEvent) {
        DevLog.i(TAG, "Error event received " + it)
        val errorCode = it.data["errorCode"] ?: "unknown"
        val errorInfo = it.data["errorInfo"] ?: "no info"
        val creativeId = it.data["creativeId"] ?: "unknown creativeId"
        errorEvents.onNext(PridarelPlayerErrorEvent(
                PlayerErrorEvent.Type.NonFatal,
                "Freewheel ad error: (creativeId:$creativeId) ($errorCode) ($errorInfo)"))
        val slot = currentlyPlayingSlot.value
        if (slot != null) {
            slot.skipCurrentAd()
        } else {
            skipAllAds()

            // no slot was initialized when the error happened,
            // so the player is released
            release()
            // notify that this slot is completed
            adSlotCompleted.onNext(currentlyPlayingType)
        }
    }

    /**
     * Waits before finishing a slot: 2000 ms for a non-preroll slot with an empty ad list,
     * otherwise 300 ms. The finishing work then runs on the main thread. Clearing the display base
     * makes handleSlotFound register the overlay again for the next slot.
     */
    private fun onSlotEnded(it: IEvent) {
        DevLog.i(TAG, "Ad Slot ending")
        val time: Long
        val slot: ISlot? = currentlyPlayingSlot.value
        if (slot != null && slot.adInstances != null && slot.adInstances.size == 0 && currentlyPlayingType != Ad.AdType.preroll) {
            // a non-preroll slot that ended without ad instances is completed after a longer delay
            time = 2_000
        } else {
            time = 300
        }
        Observable.timer(time, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    DevLog.i(TAG, "Ad Slot ended")
                    fwContext.registerVideoDisplayBase(null)
                    stop()
                    adSlotCompleted.onNext(currentlyPlayingType)
                    currentlyPlayingAd.onNext(Ad.getNoAdInstance())
                }
                .unsubscribeOnRelease()
    }

    private fun onSlotStarted(it: IEvent) {
        DevLog.i(TAG, "Ad Slot started")
    }

    /**
     * Reads the success flag from the event data and treats missing data or a missing key as
     * "false". parseBoolean accepts only "true" in any letter case, so a Boolean true passes and
     * anything else counts as failure.
     */
    private fun onRequestCompleted(it: IEvent, contextConsts: IConstants) {
        val success = if (it.data != null && it.data[contextConsts.INFO_KEY_SUCCESS()] != null)
            it.data[contextConsts.INFO_KEY_SUCCESS()].toString()
        else
            "false"
        val successful = java.lang.Boolean.parseBoolean(success)
        if (successful) {
            onSuccesfulRequest()
        } else {
            onFailedRequest()
        }
    }

    private fun onFailedRequest() {
        DevLog.i(TAG, "Ad request completed - failed, skipping ads")
        skipAllAds()
    }

    /**
     * Wraps the completed context, drops midroll breaks the load context marks as already watched,
     * and publishes the result, which releases any requestAds calls waiting on adContexts.
     */
    private fun onSuccesfulRequest() {
        DevLog.i(TAG, "Ad request completed - success")
        val newContexts = AdsForPlayable(fwContext)
        val midrolls = loadContext.value?.midrollBreaksAlreadyWatchedMs?.breaks
        if (midrolls != null && midrolls.size > 0) {
            DevLog.i(TAG, "Skipping " + midrolls.size + " midroll breaks because they were already shown during the playback of current content")
            newContexts.skipMidrolls(midrolls)
        }
        DevLog.i(TAG, "Ad request prerolls: " + newContexts.prerollAmount())
        DevLog.i(TAG, "Ad request midrolls: " + newContexts.midrollAmount())
        DevLog.i(TAG, "Ad request postrolls: " + newContexts.postrollAmount())
        adContexts.onNext(newContexts)
    }

    private fun onRequestInitiated(it: IEvent) {
        DevLog.i(TAG, "Ad request started")
    }

    /**
     * The FreeWheel network id comes from the media XML.
     */
    private fun getAdManagerInstance(xml: MediaXml): IAdManager {
        val instance = AdManager.getInstance(activity)
        instance.setNetwork(xml.freeWheelNetworkId)
        return instance
    }

    /**
     * Sets volume and activity and registers the ad overlay as the video display base before any
     * request is made.
     */
    private fun getFWContextInstance(adManager: IAdManager, activity: Activity, volume: Float): IAdContext {
        val context = adManager.newContext()
        context.setAdVolume(volume)
        context.setActivity(activity)
        context.registerVideoDisplayBase(adOverlay)
        return context
    }

    /**
     * Sizes the request to the current player dimensions and identifies the site section and video
     * asset with custom ids. Targeting key-values are added only when targeting is enabled: the
     * advertising id, one "ksg" pair per segment (none for an empty list), and _fw_vcid2 only for
     * a non-blank saId.
     */
    private fun getAdRequestConfiguration(adProfile: AdProfile): AdRequestConfiguration {
        val dimensions = playerDimensions
        val playerSize = tv.freewheel.ad.request.config.utils.Size(dimensions.width, dimensions.height)
        val adRequestConfiguration = AdRequestConfiguration(
                adProfile.freewheelServerUrl,
                adProfile.freewheelProfile,
                playerSize)
        adRequestConfiguration.setSiteSectionConfiguration(
                SiteSectionConfiguration(adProfile.siteSection, IConstants.IdType.CUSTOM))
        adRequestConfiguration.setVideoAssetConfiguration(
                VideoAssetConfiguration(
                        adProfile.freewheelVideoAsset,
                        IConstants.IdType.CUSTOM,
                        adProfile.freewheelContentDuration,
                        IConstants.VideoAssetDurationType.EXACT,
                        IConstants.VideoAssetAutoPlayType.ATTENDED))
        if (adProfile.adTargetingEnabled) {
            adRequestConfiguration.addKeyValueConfiguration(
                    KeyValueConfiguration("_fw_did_google_advertising_id", adProfile.targetingAndroidAdId))
            for (segment in adProfile.kruxSegments) {
                adRequestConfiguration.addKeyValueConfiguration(
                        KeyValueConfiguration("ksg", segment))
            }
            if (!adProfile.saId.isBlank()) {
                adRequestConfiguration.addKeyValueConfiguration(
                        KeyValueConfiguration("_fw_vcid2", adProfile.saId))
            }
        }
        return adRequestConfiguration
    }

    /**
     * Replaces the ad set with the empty instance. Waiting requestAds calls, adsLoaded and
     * getAdBreaks all react to this as to any other ad set.
     */
    private fun skipAllAds() {
        DevLog.i(TAG, "skipping all ads")
        adContexts.onNext(AdsForPlayable.noAdsInstance)
    }

    /**
     * Content playing or buffering counts as PLAYING. Every ad state and paused content count as
     * PAUSED, ended content as COMPLETED, and any other state as STOPPED.
     */
    private fun videoState(state: PlayerState): IConstants.VideoState {
        return when (state) {
            PlayerState.PlayingContent, PlayerState.BufferingContent -> IConstants.VideoState.PLAYING
            PlayerState.PlayingAd, PlayerState.PausedAd, PlayerState.PausedContent, PlayerState.BufferingAd -> IConstants.VideoState.PAUSED
            PlayerState.EndedContent -> IConstants.VideoState.COMPLETED
            else -> IConstants.VideoState.STOPPED
        }
    }

    /**
     * The when has no else branch, so it must cover every Lifecycle value.
     */
    private fun activityState(lifecycle: ActivityLifecycleProvider.Lifecycle): IConstants.ActivityState {
        return when (lifecycle) {
            ActivityLifecycleProvider.Lifecycle.START -> IConstants.ActivityState.STARTED
            ActivityLifecycleProvider.Lifecycle.STOP -> IConstants.ActivityState.STOPPED
            ActivityLifecycleProvider.Lifecycle.RESTART -> IConstants.ActivityState.RESTARTED
            ActivityLifecycleProvider.Lifecycle.CREATE -> IConstants.ActivityState.CREATED
            ActivityLifecycleProvider.Lifecycle.PAUSE -> IConstants.ActivityState.PAUSED
            ActivityLifecycleProvider.Lifecycle.RESUME -> IConstants.ActivityState.RESUMED
            ActivityLifecycleProvider.Lifecycle.DESTROY -> IConstants.ActivityState.DESTROYED
        }
    }

    /**
     * take(1) uses the current ad set, or waits for the first one, and hands this single request
     * to the main thread. Each call adds its own subscription.
     */
    override fun requestAds(type: Ad.AdType, midrollTriggerPoint: Long, currentContentPosition: Long) {
        DevLog.d(TAG, "requestAds " + type.name)
        adContexts
                .take(1)
                .map { AdRequestContext(it, type, midrollTriggerPoint, currentContentPosition) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    handleStartPlayAdPair(it)
                }.unsubscribeOnRelease()
    }

    override fun resume() {
        DevLog.i(TAG, "resume")
        currentlyPlayingSlot.value?.resume()
    }

    override fun pause() {
        DevLog.i(TAG, "Pause")
        currentlyPlayingSlot.value?.pause()
    }

    /**
     * Requires loadContext to already hold a value; the ad is parsed against that media XML and
     * the current break type.
     */
    private fun buildAd(ad: IAdInstance): Ad {
        val mediaXml = (loadContext.value as LoadContext).mediaXml
        return Ad.parseAd(mediaXml, ad, currentlyPlayingType)
    }

    /**
     * Re-reads the ad breaks at subscription, after every completed slot and after every error
     * event. Each trigger switches to a fresh, hidden view of adContexts, which then also follows
     * later ad sets.
     */
    override fun getAdBreaks(): Observable<List<AdBreak>> {
        return adSlotCompleted.map { Unit }
            .mergeWith(errorEvents.map { Unit })
            .startWith(Unit)
            .switchMap { adContexts.hide().map { it.adBreaks } }
    }

    /**
     * Reports false until an ad set has been published.
     */
    override fun preRollsShown(): Boolean {
        return adContexts.value?.preRollsShown() ?: false
    }

    /**
     * Stops playback, ends every subscription registered with unsubscribeOnRelease, disposes the
     * FreeWheel context if it was created, and clears the overlay views. onErrorEvent also calls
     * this method when no slot exists.
     */
    override fun release() {
        DevLog.i(TAG, "Release")
        stop()
        onRelease()
        if (this::fwContext.isInitialized) {
            fwContext.dispose()
        }
        adOverlay?.removeAllViews()
    }

    /**
     * Pauses the last played slot, then stops it; does nothing if no slot has been played.
     */
    open fun stop() {
        DevLog.i(TAG, "Stop")
        pause()
        currentlyPlayingSlot.value?.stop()
    }
}
