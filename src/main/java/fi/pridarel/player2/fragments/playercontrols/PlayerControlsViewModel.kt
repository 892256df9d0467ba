/*
 * Turns player events into reactive state for an on-screen video control overlay, and turns
 * overlay input back into player commands. Input subjects such as clicks, seek bar states, taps
 * and rewinds are written by the view, and the bind methods subscribe to them and call pause,
 * resume, seek or loadNextInSequence on the current player. Output observables are rebuilt from
 * the player subject through switchMap, so they follow whichever player is current.
 * controlsVisibleState and nextInSequenceClosed are shared state that several bindings read and
 * write. init must run before the inputs have any effect, and each binding's subscription is
 * handed to unsubscribeOnDestroyView.
 */
package fi.pridarel.player2.fragments.playercontrols

import android.annotation.SuppressLint
import android.view.MotionEvent
import fi.pridarel.core.base.rx2.DefaultValueSubject
import fi.pridarel.core.base.rx2.RxLifecyclable
import fi.pridarel.core.base.rx2.RxUtils
import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.core.gatling.data.Recommendations
import fi.pridarel.core.gatling.v2.GatlingRepository
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.player2.data.Progress
import fi.pridarel.player2.data.SeekBarState
import fi.pridarel.player2.players.LocalPridarelPlayer
import fi.pridarel.player2.players.ad.AdBreak
import fi.pridarel.player2.players.domain.PridarelPlayer
import fi.pridarel.player2.players.domain.PlayerState
import fi.pridarel.player2.players.domain.PlayerStates
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import kotlin.math.min
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

open class PlayerControlsViewModel(
    val player: DefaultValueSubject<PridarelPlayer>,
    pridarelEnv: PridarelEnv,
    val gatlingRepository: GatlingRepository,
) : RxLifecyclable() {

    /**
     * Being a BehaviorSubject, a new subscriber receives the latest click at once, not only clicks
     * made after it subscribes.
     */
    val playButtonClicks = BehaviorSubject.create<Any>()

    /**
     * Read with take(1) when the play button is clicked: true means the user wants playback, so
     * resume is called.
     */
    val playButtonCheckedStates = BehaviorSubject.create<Boolean>()

    /**
     * Starts false, so the controls are hidden until a tap, a seek, a play click or the end of
     * content shows them.
     */
    val controlsVisibleState = BehaviorSubject.createDefault(false)

    val fullScreenButtonClicks = BehaviorSubject.create<Any>()

    val nextInSequenceBannerClicks = BehaviorSubject.create<Any>()

    val nextInSequenceCloseClicks = BehaviorSubject.create<Any>()

    val fullScreenState = BehaviorSubject.createDefault(true) // SHow fullscreen button

    /**
     * Only nextInSequenceClose sets this, always to true, and nothing here sets it back to false,
     * so once closed the banner and the auto-load on content end stay off.
     */
    private val nextInSequenceClosed = BehaviorSubject.createDefault(false)

    val seekBarStates = BehaviorSubject.create<SeekBarState>()

    /**
     * A PublishSubject, so taps made before bindControllerTaps subscribes are not replayed.
     */
    val controlTogglerTaps = PublishSubject.create<MotionEvent>()

    val rewinds = BehaviorSubject.create<RewindTouches>()

    /**
     * Each time the latest state is ended content with the banner not closed, a local player loads
     * the next item and the controls are shown; other player types are left alone.
     */
    open fun bindNextInSequenceOnContentEnd() {
        unsubscribeOnDestroyView(
            Observables.combineLatest(
                this.isPlayerStateEndedContent(),
                this.nextInSequenceClosed
            )
                .filter { (contentAtEnd, closed) -> !closed && contentAtEnd }
                .subscribe {
                    if (isLocalPlayer()) {
                        player.value.loadNextInSequence()
                        controlsVisibleState.onNext(true)
                    }
                }
        )
    }

    fun bindNextInSequenceCloseClicks() {
        unsubscribeOnDestroyView(
            nextInSequenceCloseClicks.subscribe {
                nextInSequenceClose()
            }
        )
    }

    fun bindNextInSequenceBannerClicks() {
        unsubscribeOnDestroyView(
            nextInSequenceBannerClicks.subscribe {
                nextInSequenceClick()
            }
        )
    }

    open val distinctControlsVisibleState: Observable<Boolean>
        get() = controlsVisibleState.distinctUntilChanged()


    /**
     * A drag START pauses playback and an END seeks to the dropped position; both keep the
     * controls shown, and other state types are ignored.
     */
    fun bindSeekBarSeeks() {
        unsubscribeOnDestroyView(
            seekBarStates
                .filter { it.type == SeekBarState.Type.END }
                .subscribe { seekBarState ->
                    seek(seekBarState.progress)
                    controlsVisibleState.onNext(true)
                }
        )

        unsubscribeOnDestroyView(
            seekBarStates
                .filter { it.type == SeekBarState.Type.START }
                .subscribe {
                    pauseForSeek()
                    controlsVisibleState.onNext(true)
                }
        )
    }

    /**
     * Three rules: ended content forces the controls visible; a tap flips the current distinct
     * visibility; and the controls hide automatically.
     */
    fun bindControllerTaps() {
        unsubscribeOnDestroyView(
            this.isPlayerStateEndedContent()
                .filter { it }
                .subscribe { toggleControls(true) }
        )

        // take(1) on the distinct visibility yields the current value at once because
        // controlsVisibleState always holds one, so each tap flips the visibility once.
        unsubscribeOnDestroyView(
            controlTogglerTaps
                .switchMap { distinctControlsVisibleState.take(1) }
                .subscribe { toggleControls(!it) }
        )

        // Every time the controls become visible the timer branch emits true, then false five
        // seconds later, and switchMap restarts it on each new show. The drag and ended-content
        // flags are combined with it through RxUtils, and distinctUntilChanged plus filter let
        // only a change to true through to hide the controls.
        unsubscribeOnDestroyView(
            RxUtils.not(RxUtils.or(
                this.seekBarDrags(),
                this.isPlayerStateEndedContent(),
                controlsVisibleState.filter { it }
                    .switchMap {
                        Observable.just(true)
                            .concatWith(Observable.timer(5, TimeUnit.SECONDS).map { false })
                    }
            ))
                .distinctUntilChanged()
                .filter { it }
                .subscribe { toggleControls(false) }
        )
    }

    /**
     * The checked state is read after the click, so it reflects the toggle the view has just
     * applied; analytics events are sent only for a LocalPridarelPlayer.
     */
    fun bindPlayButtonClicks() {
        unsubscribeOnDestroyView(
            playButtonClicks
                .switchMap { playButtonCheckedStates.take(1) }
                .subscribe { playing ->
                    if (playing) {
                        resume()
                        (player.value as? LocalPridarelPlayer)?.sendPlayButtonAnalyticsEvent()
                    } else {
                        pause()
                        (player.value as? LocalPridarelPlayer)?.sendPauseButtonAnalyticsEvent()
                    }
                    controlsVisibleState.onNext(true)
                }
        )
    }

    /**
     * Also marks the controls visible, so the auto-hide timer in bindControllerTaps restarts after
     * every seek.
     */
    open fun seek(time: Long) {
        player.value.seek(time)
        controlsVisibleState.onNext(true)
    }

    open fun pauseForSeek() {
        player.value.pause()
    }

    open fun pause() {
        player.value.pause()
    }

    open fun resume() {
        player.value.resume()
    }

    open fun endCredits(): Observable<Boolean> = player.asObservable()
        .switchMap {
            it.isContentAtEndCredits
        }

    open fun nextInSequenceClick() {
        player.value.loadNextInSequence()
        controlsVisibleState.onNext(true)
    }

    fun nextInSequenceClose() {
        nextInSequenceClosed.onNext(true)
    }

    /**
     * Each call adds another full set of subscriptions, so it is meant to run once per view.
     */
    open  fun init() {
        bindPlayButtonClicks()
        bindSeekBarSeeks()
        bindControllerTaps()
        bindNextInSequenceBannerClicks()
        bindNextInSequenceCloseClicks()
        bindNextInSequenceOnContentEnd()
    }

    /**
     * Pairs every progress value with an animate flag that is true only while playing and the
     * duration is non-zero. A change of playing state resubscribes to progressObservable; for
     * example max 60000 while paused gives (progress, false).
     */
    fun progressAndAnimate(progressObservable: Observable<Progress>)
            : Observable<Pair<Progress, Boolean>> {

        return playerState.map { it in PlayerStates.playing }
            .distinctUntilChanged()
            .switchMap { playing ->
                progressObservable.map { progress ->
                    Pair(progress, progress.max.validProgress() && playing)
                }
            }
    }

    fun duration(): Observable<Long> = progress()
        .map { it.max }
        .distinctUntilChanged()

    fun progress(): Observable<Progress> = player.asObservable()
        .switchMap { it.progressState }

    /**
     * A zero max means no duration is known yet, so the seek bar is not animated.
     */
    fun Long.validProgress(): Boolean = this != 0L

    open val playerState: Observable<PlayerState>
        get() = player.asObservable()
            .switchMap { it.getPlayerState() }

    val videoMetadata: Observable<MediaXml>
        get() = player.asObservable()
            .switchMap { it.currentContent }
            .filter { it.isValidContent() }

    fun isPlayerStateLoading(): Observable<Boolean> =
        playerState.map { it in PlayerStates.loading }

    fun isPlayerStateTryingToPlay(): Observable<Boolean> =
        playerState.map { it in PlayerStates.tryingToPlay }

    fun isPlayerStateVideoLoaded(): Observable<Boolean> =
        playerState.map { it in PlayerStates.videoLoaded }

    /**
     * Starts with false. Only during ad playback does it look at the current ad's vpaid flag, and
     * repeated equal values are dropped.
     */
    fun vpaidAd(): Observable<Boolean> = player.asObservable()
        .switchMap { it.getPlayerState() }
        .switchMap { state ->
            if (state in PlayerStates.adPlayback) {
                player.asObservable()
                    .switchMap { it.currentAd }
                    .map { it.vpaid }
            } else {
                Observable.just(false)
            }
        }
        .distinctUntilChanged()
        .startWith(false)

    /**
     * True only while an ad is playing and the current ad is sponsored; normalAdVisible below is
     * the same check for non-sponsored ads.
     */
    fun sponsoredAdVisible(): Observable<Boolean> = Observables.combineLatest(
        adVisible(),
        player.asObservable().switchMap { it.currentAd }
    ) { adVisible, ad -> adVisible && ad.sponsored }

    fun normalAdVisible(): Observable<Boolean> = Observables.combineLatest(
        adVisible(),
        player.asObservable().switchMap { it.currentAd }
    ) { adVisible, ad -> adVisible && !ad.sponsored }

    /**
     * Seekable needs a loaded content state and a non-zero duration. combineLatest emits nothing
     * until both playerState and duration have emitted.
     */
    fun isPlayerStateSeekable(): Observable<Boolean> {
        val loadedStates = EnumSet.of(
            PlayerState.PlayingContent,
            PlayerState.PausedContent,
            PlayerState.EndedContent
        )

        return Observable.combineLatest(
            playerState,
            duration(),
            BiFunction { state: PlayerState, duration: Long ->
                state in loadedStates && duration != 0L
            }
        ).distinctUntilChanged()
    }

    /**
     * withLatestFrom drops rewinds that arrive before playerState and isProgressVisible have both
     * emitted. A rewind then passes only while progress is visible, and equal consecutive rewinds
     * are dropped.
     */
    fun getShowRewindEffect(): Observable<RewindTouches> =
        rewinds.withLatestFrom(
            playerState,
            isProgressVisible(),
            { rewind: RewindTouches, _: PlayerState, progressVisible: Boolean ->
                if (progressVisible) Observable.just(rewind) else Observable.empty<RewindTouches>()
            }
        ).flatMap { it }.distinctUntilChanged()

    fun isLocalPlayer(): Boolean = player.value is LocalPridarelPlayer

    fun isProgressVisible(): Observable<Boolean> = RxUtils.and(
        playerState.map { it in PlayerStates.videoLoaded }.distinctUntilChanged(),
        duration().map { it > 0 })

    /**
     * Seeded with END, so it emits false at once, then true on drag START and false on END; other
     * state types are filtered out.
     */
    fun seekBarDrags(): Observable<Boolean> = Observable.just(SeekBarState.Type.END)
            .concatWith(seekBarStates.map { it.type })
            .filter { it == SeekBarState.Type.START || it == SeekBarState.Type.END }
            .map { it == SeekBarState.Type.START }

    val programName: Observable<String>
        get() = videoMetadata.distinctUntilChanged().map { mediaXml -> mediaXml.programName }

    fun isPlayerStateEndedContent() =
        playerState.map { it == PlayerState.EndedContent }

    /**
     * For live streams this shows the wall-clock time max milliseconds before now; otherwise it
     * shows the elapsed time, advanced locally between updates by extrapolate.
     */
    fun getFormattedCurrentlyWatched(): Observable<String> = progress()
        .extrapolate()
        .map {
            if (it.live) {
                (-it.max).clock()
            } else {
                it.current.format()
            }
        }

    /**
     * Emits the extrapolated ad progress once a valid, non-sponsored ad has been seen, dropping
     * zero progress; the ad itself is only a gate and is discarded. totalAdTimeIndicatorProgress
     * below builds the same stream.
     */
    fun currentAdTimeIndicatorProgress(): Observable<Progress> =
        Observables.combineLatest(
            player.asObservable()
                .switchMap { it.currentAdProgress }
                .filter { it.current != 0L }
                .extrapolate(),
            player.asObservable()
                .switchMap { it.currentAd }
                .filter { it.isValid && !it.sponsored }
        ) { progress, _ -> progress }

    fun totalAdTimeIndicatorProgress(): Observable<Progress> =
        Observables.combineLatest(
            player.asObservable()
                .switchMap { it.currentAdProgress }
                .filter { it.current != 0L }
                .extrapolate(),
            player.asObservable()
                .switchMap { it.currentAd }
                .filter { it.isValid && !it.sponsored }
        ) { progress, _ -> progress }

    /**
     * For live streams progress minus max is zero or negative, so with progress 60000 and max
     * 90000 the label shows the clock time 30 seconds before now.
     */
    fun getFormattedSeekBarState(): Observable<String> = Observable.combineLatest(
        liveState(),
        seekBarStates,
        BiFunction { isLive: Boolean, seekBarState: SeekBarState ->
            if (isLive) {
                (seekBarState.progress - seekBarState.max).clock()
            } else {
                seekBarState.progress.format()
            }
        }
    )

    open fun seekToLive() {
        player.value.seekToLive()
    }

    /**
     * While dragging nothing is emitted, so the bar follows the user's finger. After a drag ends
     * it waits for the first playing state, then streams animated progress with the first pair
     * skipped.
     */
    fun getSeekBarValues(): Observable<Pair<Progress, Boolean>> =
        seekBarDrags().switchMap {
            if (it) {
                Observable.empty()
            } else {
                playerState
                    .filter { it in PlayerStates.playing }
                    .take(1)
                    .switchMap { progressAndAnimate(progress()) }
                    .skip(1)
            }
        }

    /**
     * Emits only for live streams, and is true when the position is exactly at the live edge.
     */
    fun isRealTime(): Observable<Boolean> = progress()
        .filter { it.live }
        .map { it.current == it.max }

    fun toggleControls(
        controlsVisible: Boolean,
    ) {
        controlsVisibleState.onNext(controlsVisible)
    }

    fun seekDelta(delta: Long) {
        player.value.seekDelta(delta)
    }

    /**
     * With max 90000 and current 30000 the remaining 60000 formats as "1:00" and is shown as
     * "-1:00". Zero remaining shows "0:00" without a sign, and live streams show the current clock
     * time.
     */
    fun getFormattedRemaining(): Observable<String> {
        return progress()
            .map {
                val remaining = it.max - it.current
                var text = remaining.format()

                if (it.live) {
                    text = 0L.clock()
                } else if (remaining != 0L) {
                    text = "-$text"
                }

                text
            }
    }

    fun liveState(): Observable<Boolean> =
        progress()
            .map { it.live }
            .distinctUntilChanged()

    /**
     * Returns an empty array unless content is playing with a known duration and ad breaks exist.
     * For example a break at 30000 ms in 120000 ms of content gives 0.25.
     */
    fun getVisibleAdBreaks(): Observable<DoubleArray> {
        val noAdBreaks = doubleArrayOf()

        return Observables.combineLatest(
            this.playerState,
            this.duration(),
            this.player.asObservable()
                .switchMap { it.adBreaks }
        ) { playerState, duration, adBreaks ->
            if (!playerState.midrollsAreVisible(duration, adBreaks)) {
                noAdBreaks
            } else {
                // Ad break positions as fractions of the content duration
                DoubleArray(adBreaks.size) {
                    adBreaks[it].startTimeMs.toDouble() / duration.toDouble()
                }
            }
        }
    }

    fun PlayerState.midrollsAreVisible(duration: Long, adBreaks: List<AdBreak>): Boolean {
        return this in PlayerStates.contentPlayback &&
                duration > 0L &&
                adBreaks.isNotEmpty()
    }

    @SuppressLint("CheckResult")
    fun getNextInSequenceStatus(): Observable<Pair<Boolean, MediaXml>> {
        // Looks up the next item afresh for each distinct piece of content, and a failed lookup
        // ends quietly with no item.
        val nextInSequenceXml = videoMetadata
            .distinctUntilChanged()
            .switchMap { getNextInSequenceMediaXml(it) }
            .onExceptionResumeNext { Observable.empty<MediaXml>() }

        val endCreditsStarted = endCredits()
            .distinctUntilChanged()
            .startWith(false)

        // True once the content now playing has the same mediaId as the first next item found,
        // meaning the next item has been loaded.
        val nextInSequenceLoaded =
            nextInSequenceXml.take(1).switchMap { nextInSequence ->
                videoMetadata
                    .distinctUntilChanged()
                    .map { it.mediaId == nextInSequence.mediaId }
            }

        // The banner shows only during end credits, while it is not closed and before the next
        // item has become current.
        val visibility = Observables.combineLatest(
            endCreditsStarted,
            nextInSequenceClosed,
            nextInSequenceLoaded
        ).map { (isSet, isClosed, isLoaded) -> isSet && !isClosed && !isLoaded }

        return Observables.combineLatest(visibility, nextInSequenceXml)
    }

    val controlTogglerVisibleState: Observable<Boolean>
        // (Controls visible && ad visible) will hide the toggler, in other cases toggler is visible
        get() = RxUtils.not(RxUtils.and(distinctControlsVisibleState, adVisible()))

    val controlsBackgroundVisibility: Observable<Boolean>
        get() = RxUtils.and(distinctControlsVisibleState, RxUtils.not(vpaidAd()))

    val normalControlsVisibility: Observable<Boolean>
        get() = RxUtils.not(vpaidAd())

    val vpaidControlsVisibility: Observable<Boolean>
        get() = RxUtils.and(isPlayerStateVideoLoaded(), vpaidAd())

    fun adVisible(): Observable<Boolean> = player.asObservable()
        .switchMap { it.getPlayerState() }
        .map { it in PlayerStates.adPlayback }

    /**
     * Accumulated pinch zoom, kept between 0.0 for normal size and 0.7 for expanded.
     */
    private var currentScaleFactor = 0.0f
    /**
     * Each scale factor shifts the accumulator by scaleFactor minus 1. From 0.0, a scale of 1.3
     * gives 0.3 with no change in size; a further 1.5 gives 0.8, clamped to 0.7, which expands the
     * video. Pinching out at 0.7 or in at 0.0 returns early, so the same expand call is not
     * repeated.
     */
    fun onExpandGesture(scaleFactor: Float) {
        if ((scaleFactor > 1.0f && currentScaleFactor == 0.7f) ||
            (scaleFactor < 1.0f && currentScaleFactor == 0.0f)) {
            return
        }

        currentScaleFactor -= (1 - scaleFactor)
        currentScaleFactor = currentScaleFactor.coerceIn(0.0f, 0.7f)

        if (currentScaleFactor == 0.0f) {
            player.value
                ?.expandVideo(ExpandedScreen.NORMAL)
        } else if (currentScaleFactor == 0.7f) {
            player.value
                ?.expandVideo(ExpandedScreen.EXPANDED)
        }
    }

    /**
     * Resolves the recommended next mediaId to its MediaXml. The NON_EXISTING_MEDIA_ID marker is
     * dropped, and errors end the stream empty instead of failing.
     */
    fun getNextInSequenceMediaXml(xml: MediaXml): Observable<MediaXml> {
        return gatlingRepository.getNextInSequenceRecommendations(xml.mediaId)
            .map { it.next_in_sequence }
            .filter { it != Recommendations.NON_EXISTING_MEDIA_ID }
            .switchMap {
                gatlingRepository.getMediaXml(it)
            }
            .onErrorResumeNext(Observable.empty())
    }

    /**
     * Treats the value as an offset in milliseconds from now and prints that wall-clock time as
     * HH:mm:ss; negative values give earlier times.
     */
    fun Long.clock(): String {
        val clock = DateTime.now().plusMillis(this.toInt())

        return DateTimeFormat.forPattern("HH:mm:ss").print(clock)
    }

    /**
     * Formats milliseconds as m:ss, or as h:mm:ss from one hour up. For example 65000 gives "1:05"
     * and 3725000 gives "1:02:05".
     */
    fun Long.format(): String {
        val seconds = this / 1000
        val minutes = seconds / 60
        val hours = minutes / 60

        val elapsed = String.format(
            if (hours > 0) {
                "%02d:%02d"
            } else {
                "%d:%02d"
            },
            minutes % 60,
            seconds % 60
        )

        return if (hours > 0) {
            "$hours:$elapsed"
        } else {
            elapsed
        }
    }

    /**
     * Each new progress pair restarts the ticker through switchMap. While playing, a value is
     * emitted every 50 ms with current advanced by the elapsed time, so 10000 becomes about 10200
     * after 200 ms. current is capped at max, and the ticker stops after emitting the value that
     * reaches max.
     */
    fun Observable<Progress>.extrapolate(): Observable<Progress> =
        progressAndAnimate(this)
            .switchMap { (progress, playing) ->
                // While playing, advance the progress locally by the elapsed wall-clock time
                val start = System.currentTimeMillis()

                if (playing) {
                    Observable.just(progress)
                        .concatWith(
                            Observable.interval(50, TimeUnit.MILLISECONDS)
                                .map { System.currentTimeMillis() - start }
                                .map {
                                    Progress(min(progress.current + it.toInt(), progress.max), progress.max, progress.live)
                                }
                                .takeUntil { it.current == it.max }
                        )
                } else {
                    Observable.just(progress)
                }
            }
}
