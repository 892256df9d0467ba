/*
 * Past the retry limit it emits nothing, so the source is not resubscribed and the error is not
 * passed on.
 */
package fi.pridarel.core.base.rx2

import io.reactivex.Observable

class RetryWithDelayOrEmpty(maxRetries: Int, retryDelayMillis: Int) : RetryWithDelay(maxRetries, retryDelayMillis) {

    override fun maxRetriesReached(throwable: Throwable): Observable<*> {
        return Observable.empty<Any>()
    }
}
