/*
 * Acts as a player that drives playback on a Google Cast receiver through a GoogleCastLayer and
 * mirrors the receiver's reports back as reactive streams. Commands such as load, pause and seek
 * are posted to the main thread and forwarded to the layer. The layer's callbacks feed
 * onStatusEvent and onErrorEvent, which update shared value subjects for state, progress, ad and
 * metadata that the public observables read from. When the receiver reports content that differs
 * from the cached metadata, that metadata is fetched in the background. initialize() must run
 * first: until then the layer is null, so every command does nothing, and releaseVideo() resets
 * all subjects to their starting defaults.
 */
package fi.pridarel.googlecast.casting

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.view.View

import androidx.mediarouter.app.MediaRouteButton

import com.fasterxml.jackson.databind.JsonNode

import fi.pridarel.core.authentication.ReAuthenticationProvider
import fi.pridarel.core.authentication.ReauthenticationOptions
import fi.pridarel.core.base.rx2.DefaultValueSubject
import fi.pridarel.core.base.rx2.RxLifecyclable
import fi.pridarel.core.base.utils.GoogleCastException
import fi.pridarel.core.base.utils.PlayerErrorEvent
import fi.pridarel.core.base.utils.PlayerErrorEvent.Type
import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG
import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.core.gatling.data.Recommendations
import fi.pridarel.core.gatling.v2.GatlingRepository
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.googlecast.casting.implementation.CastStatus
import fi.pridarel.googlecast.casting.implementation.GoogleCastLayer
import fi.pridarel.player2.data.Ad
import fi.pridarel.player2.data.Progress
import fi.pridarel.player2.fragments.playercontrols.ExpandedScreen
import fi.pridarel.player2.players.ad.AdBreak
import fi.pridarel.player2.players.businesslogic.CreditsUtils
import fi.pridarel.player2.players.businesslogic.PridarelPlayerErrorEvent
import fi.pridarel.player2.players.domain.ContentStartTime
import fi.pridarel.player2.players.domain.LoadContext
import fi.pridarel.player2.players.domain.MediaIdentifier
import fi.pridarel.player2.players.domain.PridarelPlayer
import fi.pridarel.player2.players.domain.PlayerState
import fi.pridarel.player2.players.domain.PlayerStates

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * The two optional loader functions are only used when the receiver reports an audiobook or
 * podcast episode; if either is null, such reports only log an error and the metadata stays
 * unchanged.
 */
class GoogleCastManager(
        private val context: Context,
        private val env: PridarelEnv,
        private val gatlingRepository: GatlingRepository,
        private val reAuthenticationProvider: ReAuthenticationProvider,
        private val loadAudioBookObservable: ((String) -> Observable<MediaXml>)?,
        private val loadPodcastObservable: ((String) -> Observable<MediaXml>)?
) : PridarelPlayer {

    /**
     * Null until initialize(); every use goes through ?. so calls made before initialization are
     * silently dropped.
     */
    private var googleCastLayer: GoogleCastLayer? = null
    private val rxLifecyclable: RxLifecyclable = RxLifecyclable()

    /**
     * These subjects always hold a current value, which load, seekDelta, hasSameContentLoaded and
     * getLatestContentStatus read synchronously through .value; releaseVideo restores exactly
     * these defaults.
     */
    private val mediaXml: DefaultValueSubject<MediaXml> = DefaultValueSubject.create(MediaXml.NOT_FOUND)
    private val playerState: DefaultValueSubject<PlayerState> = DefaultValueSubject.create(PlayerState.NotLoaded)
    private val ad: DefaultValueSubject<Ad> = DefaultValueSubject.create(Ad.getNoAdInstance())
    /**
     * Ad and content progress are kept apart so progressState can follow one or the other
     * depending on the state, and the content position survives an ad break.
     */
    private val adProgress: DefaultValueSubject<Progress> = DefaultValueSubject.create(Progress(0, 0, false))
    private val contentProgress: DefaultValueSubject<Progress> = DefaultValueSubject.create(Progress(0, 0, false))
    /**
     * Set by the receiver's preroll callback and carried into the LoadContext built by
     * getLatestContentStatus.
     */
    private val preRollsPlayed: DefaultValueSubject<Boolean> = DefaultValueSubject.create(false)

    private val playerExceptions: PublishSubject<PlayerErrorEvent> = PublishSubject.create()
    private val googleCastExceptions: PublishSubject<GoogleCastException> = PublishSubject.create()
    val playerViewOpens: PublishSubject<Boolean> = PublishSubject.create()
    private val stoppedCasting: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Every call into the cast layer is posted through this handler, so it runs on the main thread
     * whatever thread the caller is on.
     */
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    override fun initialize() {
        // The third argument is true only when the configured service equals "supla". Each
        // callback forwards to a private handler below, so all receiver events pass through this
        // class's subjects.
        googleCastLayer = GoogleCastLayer(context, env, env.options.service == "supla").also {
            it.init(
                    onError = {
                        onErrorEvent(it)
                    },
                    onStatus = {
                        onStatusEvent(it)
                    },
                    onPrerollsPlayed = {
                        onPrerollsPlayedEvent()
                    },
                    onStoppedCasting = {
                        onStoppedCastingEvent()
                    },
                    onNoContentOnChromecast = {
                        onNoContentOnChromecast()
                    }
            )
        }
    }

    /**
     * Posted, so the session is configured only if the layer exists by the time the post runs.
     */
    fun initializeMediaSession(mediaSession: MediaSessionCompat) {
        mainThreadHandler.post {
            googleCastLayer?.configureMediaSession(mediaSession)
        }
    }

    override val exceptions: Observable<PlayerErrorEvent> get() {
        return playerExceptions
    }

    /**
     * The switchMap picks a source on each state change: while the state is one of
     * PlayerStates.adPlayback it follows adProgress, otherwise contentProgress. Because
     * getPlayerState is distinct, resubscription happens only when the state really changes.
     */
    override val progressState: Observable<Progress> get() {
        return getPlayerState()
                .switchMap { currentState ->
                    DevLog.d(TAG(this), "currentState: $currentState")
                    if (PlayerStates.adPlayback.contains(currentState)) {
                        adProgress.asObservable()
                    } else {
                        contentProgress.asObservable()
                    }
                }
    }

    override val currentAd: Observable<Ad> get() {
        return ad.asObservable()
    }

    override val currentContent: Observable<MediaXml> get() {
        return mediaXml.asObservable()
    }

    /**
     * No ad break schedule is known on the cast side, so this completes without emitting.
     */
    override val adBreaks: Observable<List<AdBreak>> get() {
        return Observable.empty()
    }

    /**
     * Recomputed whenever metadata or content progress emits; ad progress has no effect on it.
     */
    override val isContentAtEndCredits: Observable<Boolean> get() {
        return Observables.combineLatest(mediaXml.asObservable(), contentProgress.asObservable()) { xml, progress ->
            CreditsUtils.isEndCredits(
                    metadata = xml,
                    progress = progress
            )
        }
    }

    override val currentContentProgress: Observable<Progress> get() {
        return contentProgress.asObservable()
    }

    override val currentAdProgress: Observable<Progress> get() {
        return adProgress.asObservable()
    }

    override fun getPlayerState(): Observable<PlayerState> {
        return playerState.asObservable().distinctUntilChanged()
    }

    override fun expandVideo(expandedScreen: ExpandedScreen) {
        // Do nothing, since not implemented
    }

    /**
     * After content has ended, resuming rebuilds a load from the cached metadata and last
     * position; load's guard lets it through because EndedContent counts as nothing in play.
     */
    override fun resume() {
        if (playerState.value == PlayerState.EndedContent) {
            reloadVideo()
        } else {
            mainThreadHandler.post {
                googleCastLayer?.sendResume()
            }
        }
    }

    override fun pause() {
        mainThreadHandler.post {
            googleCastLayer?.sendPause()
        }
    }

    /**
     * The local position is updated immediately, so the UI moves before the receiver confirms; the
     * next status event overwrites it with the receiver's value.
     */
    override fun seek(position: Long) {
        mainThreadHandler.post {
            googleCastLayer?.sendSeek(position)
        }

        setProgressForMultiSeeking(position)
    }

    override fun seekDelta(delta: Long) {
        // Reads the possibly optimistic local position, so repeated delta seeks add up: from 60,
        // two calls with delta 10 give 70 and then 80 before any status arrives.
        val position = contentProgress.value.current

        mainThreadHandler.post {
            googleCastLayer?.sendSeekDelta(position, delta)
        }

        setProgressForMultiSeeking(position + delta)
    }

    /**
     * Keeps the previous max and live flag and changes only the current position.
     */
    private fun setProgressForMultiSeeking(position: Long) {
        // Update progress immediately.
        contentProgress.onNext(Progress(
                current = position,
                max = contentProgress.value.max,
                live = contentProgress.value.live
        ))
    }

    override fun seekToLive() {
        mainThreadHandler.post {
            googleCastLayer?.sendSeekToLive()
        }
    }

    fun setVolume(volume: Float) {
        DevLog.e(TAG(this), "Set volume not implemented!")
    }

    /**
     * Returns every state subject to its construction default, so getLatestContentStatus returns
     * null and progressState reports zero until new status arrives.
     */
    fun releaseVideo() {
        playerState.onNext(PlayerState.NotLoaded)
        ad.onNext(Ad.getNoAdInstance())
        mediaXml.onNext(MediaXml.NOT_FOUND)
        adProgress.onNext(Progress(0, 0, false))
        contentProgress.onNext(Progress(0, 0, false))
        preRollsPlayed.onNext(false)

        rxLifecyclable.onReleaseVideo()
    }

    /**
     * Clears the cast state like releaseVideo and also drops the subscriptions kept until release.
     */
    override fun release() {
        releaseVideo()
        rxLifecyclable.onRelease()
    }

    fun stopVideoPlayback() {
        releaseVideo()
    }

    /**
     * Does nothing when no valid metadata is cached.
     */
    fun reloadVideo() {
        getLatestContentStatus()?.let {
            load(it)
        }
    }

    override fun load(loadContext: LoadContext) {
        // Skips a load of the same content while it is still playing; for example, loading the
        // same mediaId while not NotLoaded or EndedContent is ignored. A load that passes re-arms
        // the single re-authentication retry, and the metadata is published before the receiver
        // confirms, so a matching status event does not trigger a refetch.
        if (!hasSameContentLoaded(loadContext) || nothingInPlay()) {
            shouldRefreshTokensAndRetryIfForbiddenError = true
            mediaXml.onNext(loadContext.mediaXml)
            mainThreadHandler.post {
                googleCastLayer?.load(loadContext)
            }
        }
    }

    override fun loadNextInSequence() {
        // Resets the content position, then waits for the first valid content, asks for its
        // next-in-sequence item and loads it from offset 0, with the current media id as the
        // recommendation source. take(1) allows at most one load; if no next item exists or the
        // lookup fails, nothing is emitted and the subscription remains held by rxLifecyclable.
        contentProgress.onNext(Progress(0, 0, false))
        rxLifecyclable.unsubscribeOnRelease(
            currentContent.filter { it.isValidContent }
                .switchMap { currentMediaXml ->
                    Observables.combineLatest(
                        getNextInSequenceMediaXml(currentMediaXml),
                        Observable.just(currentMediaXml)
                    )
                }
                .map {
                    LoadContext(
                        mediaXml = it.first,
                        startTime = ContentStartTime.OffsetFromStart(0),
                        recommendation = Recommendations.RecommendationType.next_in_sequence,
                        recommendationSource = it.second.mediaId.toString()
                    )
                }
                .take(1)
                .subscribe {
                    // The load is posted to the main thread, while the progress reset happens at
                    // once on the emitting thread.
                    mainThreadHandler.post { load(it) }
                    contentProgress.onNext(Progress(0, 0, false))
                })
    }

    /**
     * Drops the sentinel for no next item and turns any error into an empty stream, so callers see
     * either one metadata value or nothing.
     */
    private fun getNextInSequenceMediaXml(xml: MediaXml): Observable<MediaXml> {
        return gatlingRepository.getNextInSequenceRecommendations(xml.mediaId)
                .map { it.next_in_sequence }
                .filter { it != Recommendations.NON_EXISTING_MEDIA_ID }
                .switchMap { gatlingRepository.getMediaXml(it) }
                .onErrorResumeNext(Observable.empty())
    }

    /**
     * The comparison key follows the incoming content's kind: audiobook id for audiobooks, podcast
     * episode id for podcasts, media id for everything else.
     */
    private fun hasSameContentLoaded(loadContext: LoadContext): Boolean {
        return if (loadContext.mediaXml.isAudioBook) {
            mediaXml.value.audioBookId == loadContext.mediaXml.audioBookId
        } else if (loadContext.mediaXml.isPodcast) {
            mediaXml.value.podcastEpisodeId == loadContext.mediaXml.podcastEpisodeId
        } else {
            mediaXml.value.mediaId == loadContext.mediaXml.mediaId
        }
    }

    private fun nothingInPlay(): Boolean {
        return playerState.value == PlayerState.NotLoaded || playerState.value == PlayerState.EndedContent
    }

    /**
     * Allows one re-authentication and reload per accepted load() after a no-access error; cleared
     * when that attempt starts.
     */
    private var shouldRefreshTokensAndRetryIfForbiddenError = true

    private fun onPrerollsPlayedEvent() {
        preRollsPlayed.onNext(true)
    }

    /**
     * An errorType of "no-access", in any case, with a logged-in user and the retry still armed,
     * triggers re-authentication and a reload. A second no-access, or one for a logged-out user,
     * emits Forbidden and sets NotLoaded. Any other errorType, or none, becomes a Casting error
     * carrying the raw JSON.
     */
    private fun onErrorEvent(node: JsonNode) {
        if (node.has("errorType")) {
            val errorType = node.path("errorType").asText("")
            if (errorType.equals("no-access", ignoreCase = true)) {
                if (env.account.getUserIsLoggedInSynchronous() && shouldRefreshTokensAndRetryIfForbiddenError) {
                    shouldRefreshTokensAndRetryIfForbiddenError = false
                    reAuthenticateUserAndReloadVideo()
                } else {
                    playerExceptions.onNext(PridarelPlayerErrorEvent(Type.Forbidden, "Chromecast returned no access"))
                    playerState.onNext(PlayerState.NotLoaded)
                }
            } else {
                addDefaultException(node)
            }
        } else {
            addDefaultException(node)
        }
    }

    /**
     * Each emission from the re-authentication stream reloads from the cached content and
     * position; the subscription is held by rxLifecyclable.
     */
    private fun reAuthenticateUserAndReloadVideo() {
        rxLifecyclable.unsubscribeOnRelease(
                reAuthenticationProvider.reAuthenticate(ReauthenticationOptions.FullReauthentication)
                        .subscribe {
                            reloadVideo()
                        }
        )
    }

    private fun addDefaultException(node: JsonNode) {
        playerExceptions.onNext(PridarelPlayerErrorEvent(Type.Casting, node.toString()))
        // EndedContent makes a later resume() rebuild and reload the content instead of sending a
        // resume command.
        playerState.onNext(PlayerState.EndedContent)
    }

    /**
     * Keeps local metadata in step with what the receiver plays, for example content started from
     * another sender, by fetching it when the reported id differs. The state is always taken from
     * the status; progress goes to the ad or content subject depending on whether the status
     * carries an ad.
     */
    private fun onStatusEvent(status: CastStatus) {
        val identifier = status.identifier
        when (identifier) {
            is MediaIdentifier.MediaIdIdentifier -> {
                if (mediaXml.value.mediaId != identifier.mediaId) {
                    loadMediaXml(identifier.mediaId)
                }
            }
            is MediaIdentifier.BookIdIdentifier -> {
                if (mediaXml.value.audioBookId != identifier.bookGuid) {
                    loadAudioBookMediaXml(identifier.bookGuid)
                }
            }
            is MediaIdentifier.PodcastEpisodeIdIdentifier -> {
                if (mediaXml.value.podcastEpisodeId != identifier.podcastEpisodeId) {
                    loadPodcastMediaXml(identifier.podcastEpisodeId)
                }
            }
        }

        playerState.onNext(status.stateValue)

        val statusAd = status.ad
        if (statusAd != null) {
            adProgress.onNext(status.progress)
            // A missing local ad id counts as 0, so a status ad whose id is 0 does not replace the
            // no-ad instance; otherwise the ad is published only when its id changes.
            if ((ad.value.id ?: 0) != statusAd.id) {
                ad.onNext(statusAd)
            }
        } else {
            contentProgress.onNext(status.progress)
            ad.onNext(Ad.getNoAdInstance())
        }
    }

    /**
     * Fetches on the io scheduler, so the metadata subject emits from a background thread; invalid
     * or failed results become NonFatal errors and leave the cached metadata untouched.
     */
    private fun loadAudioBookMediaXml(bookGuid: String) {
        loadAudioBookObservable?.also {
            rxLifecyclable.unsubscribeOnRelease(
                    it.invoke(bookGuid)
                            .subscribeOn(Schedulers.io())
                            .subscribe({ mediaXml ->
                                if (mediaXml.isValidContent) {
                                    this.mediaXml.onNext(mediaXml)
                                } else {
                                    playerExceptions.onNext(PridarelPlayerErrorEvent(Type.NonFatal, "Failed to fetch audio book while chromecasting"))
                                }
                            }) {
                                playerExceptions.onNext(PridarelPlayerErrorEvent(Type.NonFatal, "Failed to fetch audio book while chromecasting", it))
                            }
            )
        } ?: run {
            DevLog.e(TAG(this), "loadAudioBookObservable not implemented. Implement it to support audiobooks")
        }
    }

    /**
     * Same flow as the audiobook loader, keyed by podcast episode id.
     */
    private fun loadPodcastMediaXml(podcastEpisodeId: String) {
        loadPodcastObservable?.also {
            rxLifecyclable.unsubscribeOnRelease(
                    it.invoke(podcastEpisodeId)
                            .subscribeOn(Schedulers.io())
                            .subscribe({ mediaXml ->
                                if (mediaXml.isValidContent) {
                                    this.mediaXml.onNext(mediaXml)
                                } else {
                                    playerExceptions.onNext(PridarelPlayerErrorEvent(Type.NonFatal, "Failed to fetch podcast while chromecasting"))
                                }
                            }) {
                                playerExceptions.onNext(PridarelPlayerErrorEvent(Type.NonFatal, "Failed to fetch podcast while chromecasting", it))
                            }
            )
        } ?: run {
            DevLog.e(TAG(this), "loadPodcastObservable not implemented. Implement it to support podcasts")
        }
    }

    fun configureMediaRouteButton(viewGroup: View, mediaRouteButtonId: Int) {
        googleCastLayer?.also {
            // The found view is cast to MediaRouteButton, so a missing id or a view of another
            // type throws here; nothing happens before initialize().
            val mediaRouteButton = viewGroup.findViewById<View>(mediaRouteButtonId) as MediaRouteButton
            it.configureMediaRouteButton(mediaRouteButton)
        }
    }

    /**
     * A snapshot used to restart playback: the cached metadata, the last content position as the
     * start offset and the preroll flag. It is null after releaseVideo, because the metadata is
     * then NOT_FOUND.
     */
    fun getLatestContentStatus(): LoadContext? {
        if (!mediaXml.value.isValidContent) {
            return null
        }

        return LoadContext(
                mediaXml = mediaXml.value,
                startTime = ContentStartTime.OffsetFromStart(contentProgress.value.current),
                prerollsPlayed = preRollsPlayed.value
        )
    }

    /**
     * Media-id counterpart of the audiobook and podcast loaders, with the same error handling.
     */
    private fun loadMediaXml(mediaId: Int) {
        rxLifecyclable.unsubscribeOnRelease(
                gatlingRepository.getMediaXml(mediaId)
                        .subscribeOn(Schedulers.io())
                        .subscribe({ mediaXml ->
                            if (mediaXml.isValidContent) {
                                this.mediaXml.onNext(mediaXml)
                            } else {
                                playerExceptions.onNext(PridarelPlayerErrorEvent(Type.NonFatal, "Failed to fetch mediaXml while chromecasting"))
                            }
                        }) {
                            playerExceptions.onNext(PridarelPlayerErrorEvent(Type.NonFatal, "Failed to fetch mediaXml while chromecasting", it))
                        }
        )
    }

    fun isActive(): Observable<Boolean> {
        // Evaluated at call time: called before initialize(), it returns a fixed false that never
        // updates.
        return googleCastLayer?.active?.asObservable()?.distinctUntilChanged() ?: Observable.just(false)
    }

    fun startListening() {
        mainThreadHandler.post {
            googleCastLayer?.startListeningCastSession()
        }
    }

    fun getSessionName(): String {
        // Empty string before initialize().
        return googleCastLayer?.getSessionName() ?: ""
    }

    fun addGoogleException(exception: GoogleCastException) {
        googleCastExceptions.onNext(exception)
    }

    fun tearDownConnection() {
        mainThreadHandler.post {
            googleCastLayer?.sendRemoveAndTearDown()
        }
    }

    fun onStoppedCastingEvent() {
        stoppedCasting.onNext(Unit)
    }

    fun onNoContentOnChromecast() {
        // Clears local state once the receiver reports it has nothing loaded.
        releaseVideo()
    }
}
