package fi.pridarel.player2.players.businesslogic

import fi.pridarel.player2.players.domain.PlayerState
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Watches content buffering: emits once each time the content has stayed in BufferingContent for
 * longer than the threshold. Buffering that follows a seek is not counted, because the wait starts
 * again on every seek.
 */
class BufferingWatch(private val thresholdMs: Long = TimeUnit.SECONDS.toMillis(10)) {

    fun getContentPlayerHasBufferedForLongTime(
        seekingNowEvents: Observable<Unit>,
        playerState: Observable<PlayerState>
    ): Observable<Unit> =
        Observable.merge(seekingNowEvents.map { false }, playerState.map { it == PlayerState.BufferingContent })
            .distinctUntilChanged()
            .switchMap { buffering ->
                if (buffering) {
                    Observable.timer(thresholdMs, TimeUnit.MILLISECONDS).map {}
                } else {
                    Observable.empty()
                }
            }
}
