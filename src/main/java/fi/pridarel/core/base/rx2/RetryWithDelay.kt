/*
 * Serves as a retryWhen handler: each error on the attempts stream either schedules a delayed
 * resubscription or is handed to maxRetriesReached once the counter reaches the limit.
 */
package fi.pridarel.core.base.rx2

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

open class RetryWithDelay(val maxRetries: Int, val retryDelayMillis: Int) : Function<Observable<out Throwable>, Observable<*>> {

    private var retryCount: Int = 0

    override fun apply(attempts: Observable<out Throwable>): Observable<*> {
        return attempts
                .flatMap { throwable ->
                    if (++retryCount < maxRetries) {
                        // When this Observable calls onNext, the original Observable will be retried (i.e. re-subscribed).
                        Observable.timer(retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
                    } else {
                        maxRetriesReached(throwable)
                    }
                }
    }

    open fun maxRetriesReached(e: Throwable): Observable<*> {
        TODO("!! Implement")
    }
}
