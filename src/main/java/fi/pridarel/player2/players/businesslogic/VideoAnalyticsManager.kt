/*
 * Turns the local player's streams into analytics events. Each event waits for a listener from
 * logEventDistributor and a one-time snapshot of the player status, then calls the matching
 * listener method on the io scheduler. A snapshot is built by combineLatest over the first values
 * of load context, progress, state and buffering time, plus either the current ad or the playback
 * speed and seek state; getPlayerStatus picks the kind by player state. The bind methods subscribe
 * to player triggers such as content start, pause or ad completion, and bindAnalyticsEvents wires
 * them all. A listener should be pushed before binding, since bindHeartbeat reads its heartbeat
 * spec at bind time.
 */
package fi.pridarel.player2.players.businesslogic

import fi.pridarel.core.base.rx2.RxLifecyclable
import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG
import fi.pridarel.player2.analytics.implementation.json.HeartBeatSpec
import fi.pridarel.player2.analytics.types.DefaultPlayerAnalyticsEventListener
import fi.pridarel.player2.analytics.types.PlayerAnalyticsEventListener
import fi.pridarel.player2.data.PlayerStatus
import fi.pridarel.player2.players.LocalPridarelPlayer
import fi.pridarel.player2.players.domain.PlayerStates

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

class VideoAnalyticsManager(private val localPlayer: LocalPridarelPlayer) : RxLifecyclable() {

    /**
     * Receives the listener for every event. As a BehaviorSubject it hands its latest listener to
     * each new subscriber, so an event raised before any listener is pushed waits until one
     * arrives.
     */
    val logEventDistributor = BehaviorSubject.create<PlayerAnalyticsEventListener>()

    /**
     * Builds a one-shot snapshot while an ad plays. Each source is cut to its first value, so
     * combineLatest emits exactly once, after every source has produced a value, and then
     * completes. Ads with a blank id are skipped, so if no ad with a non-blank id ever appears,
     * nothing is emitted.
     */
    fun getPlayerCurrentStatusPlayingAds(): Observable<PlayerStatus> {
        return Observables.combineLatest(
            localPlayer.loadContext.take(1),
            localPlayer.currentAd.filter { it.id.isNotBlank() }.take(1),
            localPlayer.progressState.take(1),
            localPlayer.getPlayerState().take(1),
            localPlayer.getBufferingTime().take(1)
        ) { loadContext, ad, contentProgress, localPlayerState, bufferingTimeMilli ->
            PlayerStatus(
                mediaId = loadContext.mediaXml.mediaId,
                stateValue = localPlayerState,
                progress = contentProgress,
                bufferingTimeInMs = bufferingTimeMilli
            ).also {
                // Load context and ad are set on the built status after construction. The content
                // snapshot sets only the load context and never assigns ad.
                it.loadContext = loadContext
                it.ad = ad
            }
        }
    }

    /**
     * Uses the same one-shot pattern as the ad snapshot, but takes the shared playback speed
     * (converted to Float) and the first seek state of the current content player instead of an
     * ad. No snapshot is produced until the content player has emitted and its seekingNow has a
     * value.
     */
    fun getPlayerCurrentStatusPlayingContent(): Observable<PlayerStatus> {
        return Observables.combineLatest(
            localPlayer.loadContext.take(1),
            localPlayer.progressState.take(1),
            localPlayer.getPlayerState().take(1),
            PlayerExtensionFeatures.playbackSpeed.asObservable().take(1),
            localPlayer.getBufferingTime().take(1),
            localPlayer.contentPlayer.switchMap { it.seekingNow.asObservable() }.take(1)
        ) { loadContext, progress, localPlayerState, playbackSpeed, bufferingTimeMilli, seekEvent ->
            PlayerStatus(
                mediaId = loadContext.mediaXml.mediaId,
                stateValue = localPlayerState,
                progress = progress,
                bufferingTimeInMs = bufferingTimeMilli,
                playbackSpeed = playbackSpeed.toFloat(),
                seekingNow = seekEvent
            ).also { it.loadContext = loadContext }
        }
    }

    /**
     * Unlike the two snapshot methods, this does not complete. Every player state emission starts
     * a fresh snapshot, and switchMap drops one still pending from the previous state. A state in
     * adPlayback yields an ad snapshot; any other state yields a content snapshot.
     */
    fun getPlayerStatus(): Observable<PlayerStatus> {
        return localPlayer.getPlayerState().switchMap {
            if (it in PlayerStates.adPlayback) {
                getPlayerCurrentStatusPlayingAds()
            } else {
                getPlayerCurrentStatusPlayingContent()
            }
        }
    }

    /**
     * Pairs a status snapshot with the listener it goes to. Subscribers destructure it as (status,
     * eventDistributor), which matches the constructor order.
     */
    data class AnalyticsContext(val playerStatus: PlayerStatus, val eventDistributor: PlayerAnalyticsEventListener)

    fun getAnalyticsContext(): Observable<AnalyticsContext> {
        /**
         * zipWith pairs the first listener with the first status, so the result emits once and
         * completes only after both have a value. The take(1) on getPlayerStatus stops later state
         * changes from producing more contexts.
         */
        return logEventDistributor.take(1).zipWith(getPlayerStatus().take(1)).map { (eventDistributor, playerStatus) ->
            AnalyticsContext(playerStatus, eventDistributor)
        }
    }

    /**
     * Forces an ad snapshot whatever the player state, so it emits only once an ad with a
     * non-blank id is current.
     */
    fun getAdAnalyticsContext(): Observable<AnalyticsContext> {
        return logEventDistributor.take(1).zipWith(getPlayerCurrentStatusPlayingAds().take(1)).map { (eventDistributor, playerStatus) ->
            AnalyticsContext(playerStatus, eventDistributor)
        }
    }

    /**
     * Forces a content snapshot whatever the player state, so a status from here never has its ad
     * assigned.
     */
    fun getContentAnalyticsContext(): Observable<AnalyticsContext> {
        return logEventDistributor.take(1).zipWith(getPlayerCurrentStatusPlayingContent().take(1)).map { (eventDistributor, playerStatus) ->
            AnalyticsContext(playerStatus, eventDistributor)
        }
    }

    /**
     * Reports one pause button press. Each call adds its own subscription, handed to
     * unsubscribeOnRelease rather than the unsubscribeOnReleaseVideo used by the bind methods. A
     * failure is only logged.
     */
    fun sendPauseButton() {
        fun sendPauseEventWithContextChecked() {
            unsubscribeOnRelease(
                getAnalyticsContext()
                    .observeOn(Schedulers.io())
                    .subscribe({ (status, eventDistributor) ->
                        eventDistributor.pauseButton(status)
                    }, { error ->
                        DevLog.e(TAG(this), "Failed to send pause button event", error)
                    })
            )
        }

        sendPauseEventWithContextChecked()
    }

    /**
     * Reports one play button press with the status as it is when the context resolves, following
     * the same pattern as sendPauseButton.
     */
    fun sendPlayButton() {
        fun sendPlayEventWithContextChecked() {
            unsubscribeOnRelease(
                getAnalyticsContext()
                    .observeOn(Schedulers.io())
                    .subscribe({ (status, eventDistributor) ->
                        eventDistributor.playButton(status)
                    }, { error ->
                        DevLog.e(TAG(this), "Failed to send play button event", error)
                    })
            )
        }

        sendPlayEventWithContextChecked()
    }

    /**
     * Reports one stop event. onReleaseVideo calls it before the superclass release runs.
     */
    fun sendStop() {
        fun sendStopEventWithContextChecked() {
            unsubscribeOnRelease(
                getAnalyticsContext()
                    .observeOn(Schedulers.io())
                    .subscribe({ (status, eventDistributor) ->
                        eventDistributor.stop(status)
                    }, { error ->
                        DevLog.e(TAG(this), "Failed to send stop event", error)
                    })
            )
        }

        sendStopEventWithContextChecked()
    }

    /**
     * Only seek states with seeking set pass through. distinctUntilChanged drops a seek state
     * equal to the one just before it, so an identical repeated state is reported once.
     */
    fun bindSeek() {
        fun executeSeek() {
            unsubscribeOnReleaseVideo(
                localPlayer.contentPlayer
                    .switchMap { it.seekingNow.asObservable() }
                    .filter { it.seeking }
                    .distinctUntilChanged()
                    .observeOn(Schedulers.io())
                    .switchMap {
                        // switchMap cancels a context lookup still pending when the next seek
                        // arrives, so the older seek is dropped in favour of the newer one.
                        getAnalyticsContext()
                    }
                    .subscribe({ (status, eventDistributor) ->
                        eventDistributor.seek(status)
                    }, { e ->
                        DevLog.e(TAG(this), "Failed to bind seek events", e)
                    })
            )
        }

        executeSeek()
    }

    /**
     * The context is looked up once with take(1) and combineLatest keeps reusing it, so every
     * later sleep timer choice is reported with the player status from bind time, not from when
     * the choice was made.
     */
    fun bindSleepTimerChoice() {
        // combineLatest holds choices until the context resolves, so only the latest choice made
        // before then is reported. After that, each new choice emits again with the same context.
        fun executeChoice() {
            unsubscribeOnReleaseVideo(
                Observables.combineLatest(
                    localPlayer.getSleepTimerChoiceInMinutes(),
                    getAnalyticsContext().take(1)
                ).observeOn(Schedulers.io())
                    .subscribe({ (choiceInMinutes, context) ->
                        context.eventDistributor.sleepTimer(context.playerStatus, choiceInMinutes)
                    }, { e ->
                        DevLog.e(TAG(this), "Failed to bind sleeptimer events", e)
                    })
            )
        }

        executeChoice()
    }

    /**
     * Speed reporting starts only after the first content start. take(1) means later content
     * starts do not restart the chain, so speed changes keep being followed from that first start
     * on.
     */
    fun bindPlaybackSpeed() {
        fun executeTrickPlay() {
            unsubscribeOnReleaseVideo(
                localPlayer.contentPlayer
                    .switchMap { it.contentStarted }
                    .take(1)
                    .switchMap {
                        PlayerExtensionFeatures.playbackSpeed.asObservable()
                            // Each speed change is reported with the current player status
                            .switchMap {
                                // switchMap drops a lookup still pending when the speed changes
                                // again, so a quick run of changes may be reported only once.
                                getAnalyticsContext()
                            }
                    }
                    .observeOn(Schedulers.io())
                    .subscribe({ (status, eventDistributor) ->
                        eventDistributor.trickPlay(status)
                    }, { e ->
                        DevLog.e(TAG(this), "Failed to bind trickplay events", e)
                    })
            )
        }
        executeTrickPlay()
    }

    /**
     * Reports each content end with the context that resolves after it. A new end event cancels a
     * lookup still pending from the previous one.
     */
    fun bindContentEnd() {
        fun sendContentEndEventWithContextChecked() {
            unsubscribeOnReleaseVideo(
                localPlayer.contentPlayer
                    .switchMap { it.contentEnded }
                    .observeOn(Schedulers.io())
                    .switchMap { getAnalyticsContext() }
                    .subscribe({ (status, eventDistributor) ->
                        eventDistributor.contentEnd(status)
                    }, { e ->
                        DevLog.e(TAG(this), "Failed to bind content end events", e)
                    })
            )
        }

        sendContentEndEventWithContextChecked()
    }

    /**
     * Uses a forced ad snapshot, so the status always carries an ad with a non-blank id. The event
     * is still sent only if that ad's isValid is true.
     */
    fun bindAdEnd() {
        fun sendAdEndEventWithContextChecked() {
            unsubscribeOnReleaseVideo(
                localPlayer.adPlayer
                    .switchMap { it.adCompleted }
                    .observeOn(Schedulers.io())
                    .switchMap { getAdAnalyticsContext() }
                    .subscribe({ (status, eventDistributor) ->
                        status.ad?.let {ad ->
                            if (ad.isValid) {
                                eventDistributor.adEnded(status)
                            }
                        }
                    }, { e ->
                        DevLog.e(TAG(this), "Failed to bind ad end events", e)
                    })
            )
        }

        sendAdEndEventWithContextChecked()
    }

    /**
     * Unlike bindAdEnd, this uses getAnalyticsContext. The status therefore carries an ad only
     * when the player state at lookup time is in adPlayback; otherwise the content snapshot is
     * used, and the event is sent only if ad is non-null and valid.
     */
    fun bindAdStart() {
        fun sendAdStartEventWithContextChecked() {
            unsubscribeOnReleaseVideo(
                localPlayer.adPlayer
                    .switchMap { it.adStarted }
                    .observeOn(Schedulers.io())
                    .switchMap { getAnalyticsContext() }
                    .subscribe({ (status, eventDistributor) ->
                        status.ad?.let {ad ->
                            if (ad.isValid) {
                                eventDistributor.adStarted(status)
                            }
                        }
                    }, { e ->
                        DevLog.e(TAG(this), "Failed to bind ad start events", e)
                    })
            )
        }

        sendAdStartEventWithContextChecked()
    }

    /**
     * Reports video start on each emission of getContentPassedAccessChecksEvent, independently of
     * the content player stream.
     */
    fun bindVideoStart() {
        fun sendStartEvent() {
            unsubscribeOnReleaseVideo(
                localPlayer.getContentPassedAccessChecksEvent()
                    .observeOn(Schedulers.io())
                    .switchMap {
                        getAnalyticsContext()
                    }
                    .subscribe({ (status, eventDistributor) ->
                        eventDistributor.videoStart(status)
                    }, { e ->
                        DevLog.e(TAG(this), "Failed to bind video start events", e)
                    })
            )
        }

        sendStartEvent()
    }

    /**
     * Reports each content start. The same contentStarted stream also gates heartbeat, content
     * pause and playback speed reporting.
     */
    fun bindContentStart() {
        fun sendContentStartWithContextChecked() {
            unsubscribeOnReleaseVideo(
                localPlayer.contentPlayer
                    .switchMap { it.contentStarted }
                    .observeOn(Schedulers.io())
                    .switchMap { getAnalyticsContext() }
                    .subscribe({ (status, eventDistributor) ->
                        eventDistributor.contentStart(status)
                    }, { e ->
                        DevLog.e(TAG(this), "Failed to bind content start events", e)
                    })
            )
        }

        sendContentStartWithContextChecked()
    }

    /**
     * Content and ad resumes are bound as separate subscriptions so each uses the snapshot for its
     * own player: content resumes carry a content status, and ad resumes an ad status.
     */
    fun bindResume() {
        fun sendResumeEventWithContextChecked() {
            val contentResumed = localPlayer.contentPlayer.switchMap { it.contentResumed }
            val adResumed = localPlayer.adPlayer.switchMap { it.adResumed }

            unsubscribeOnReleaseVideo(
                contentResumed
                    .observeOn(Schedulers.io())
                    .switchMap {
                        getContentAnalyticsContext()
                    }
                    .subscribe({ (status, eventDistributor) ->
                        eventDistributor.resume(status)
                    }, { error ->
                        DevLog.e(TAG(this), "Failed to bind content resume events", error)
                    })
            )

            unsubscribeOnReleaseVideo(
                adResumed
                    .switchMap {
                        getAdAnalyticsContext()
                    }
                    .subscribe({ (status, eventDistributor) ->
                        eventDistributor.resume(status)
                    }, { error ->
                        DevLog.e(TAG(this), "Failed to bind resume events", error)
                    })
            )
        }

        sendResumeEventWithContextChecked()
    }

    /**
     * Both pause sources share getAnalyticsContext, so the snapshot kind follows the player state
     * at lookup time rather than which player paused.
     */
    fun bindPause() {
        fun sendPauseEventWithContextChecked() {
            // Each new content start resubscribes to contentPaused through the switchMap, so pause
            // tracking follows the latest start.
            val contentStarted = localPlayer.contentPlayer.switchMap { it.contentStarted }
            val contentPaused = localPlayer.contentPlayer.switchMap { it.contentPaused }
            val adPaused = localPlayer.adPlayer.switchMap { it.adPaused }

            unsubscribeOnReleaseVideo(
                // Content pauses count only after content has started
                Observable
                    .merge(
                        contentStarted.switchMap { contentPaused },
                        adPaused
                    )
                    .observeOn(Schedulers.io())
                    .switchMap { getAnalyticsContext() }
                    .subscribe({ (status, eventDistributor) ->
                        eventDistributor.pause(status)
                    }, { e ->
                        DevLog.e(TAG(this), "Failed to bind pause events", e)
                    })
            )
        }

        sendPauseEventWithContextChecked()
    }

    /**
     * The spec is read once, here, from the listener logEventDistributor holds at bind time. If
     * none is held or it is not a DefaultPlayerAnalyticsEventListener, HeartBeatSpec.default is
     * used, and later listeners do not change it.
     */
    fun bindHeartbeat() {
        val spec = (logEventDistributor.value as? DefaultPlayerAnalyticsEventListener)?.heartbeatSpec
            ?: HeartBeatSpec.default

        // concatMap runs the timers one after another, so the initial intervals are gaps between
        // ticks. For intervals 10 and 20, ticks fire 10 and 30 seconds after subscription, and the
        // stream completes after the last one.
        val initialElapsedONeShot = Observable.fromIterable(spec.initialIntervals).concatMap {
            Observable.timer(it, TimeUnit.SECONDS)
        }
        // Audio content whose type has an override uses that interval; all other content uses the
        // default. switchMap restarts the interval whenever the current content changes, and
        // interval emits its first tick one full period after subscription.
        val periodicHeartbeat = localPlayer.currentContent.switchMap { content ->
            if (content.isAudio && spec.overrideDefaults.containsKey(content.type)) {
                Observable.interval(spec.overrideDefaults.getValue(content.type), TimeUnit.SECONDS)
            } else {
                Observable.interval(spec.defaultInterval, TimeUnit.SECONDS)
            }
        }
        val playerState = localPlayer.getPlayerState().map { it in PlayerStates.tryingToPlayContent }

        fun sendHeartbeatEvent() {
            // Every content start restarts the schedule, and concat subscribes to the periodic
            // ticks only after all initial timers finish. With initial intervals 10 and 20 and a
            // default of 30, ticks fall at 10 and 30 seconds, then every 30 seconds once
            // currentContent has given a content.
            unsubscribeOnReleaseVideo(
                localPlayer.contentPlayer
                    .switchMap { it.contentStarted }
                    .switchMap {
                        // Ticks are only reported while the player is trying to play content
                        Observable.concat(initialElapsedONeShot, periodicHeartbeat)
                            .switchMap {
                                // Each tick reads a single current state value, so a tick is not
                                // re-sent when the state changes later. A tick that falls while
                                // the player is not trying to play content is dropped.
                                playerState.take(1)
                            }
                            .filter { it }
                            .map { Unit }
                    }
                    .observeOn(Schedulers.io())
                    .switchMap { getAnalyticsContext() }
                    .subscribe({ (status, eventDistributor) ->
                        eventDistributor.heartbeat(status)
                    }, { e ->
                        DevLog.e(TAG(this), "Failed to bind hearbeat events", e)
                    })
            )
        }

        sendHeartbeatEvent()
    }

    /**
     * The order of these calls does not affect the event chains, except that bindHeartbeat fixes
     * its spec from whichever listener logEventDistributor holds at this moment.
     */
    fun bindAnalyticsEvents() {
        bindHeartbeat()
        bindPause()
        bindResume()
        bindContentStart()
        bindVideoStart()
        bindContentEnd()
        bindAdStart()
        bindAdEnd()
        bindSeek()
        bindPlaybackSpeed()
        bindSleepTimerChoice()
    }

    /**
     * playerStateSync is read synchronously, so stop is reported only if the state at release time
     * is in videoLoaded. sendStop subscribes before super.onReleaseVideo() runs.
     */
    override fun onReleaseVideo() {
        if (localPlayer.playerStateSync in PlayerStates.videoLoaded) {
            sendStop()
        }
        super.onReleaseVideo()
    }
}
