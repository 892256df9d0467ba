/*
 * Passes one result between threads: done stores a Completed value and releases the latch, and
 * until then result reads Timeout.
 */
package com.fenravo.android

import java.util.concurrent.CountDownLatch

class SyncContext<T> {
    internal var result: SyncResult<out T> = SyncResult.Timeout
        private set
    internal val latch: CountDownLatch = CountDownLatch(1)
    fun done(value: T) {
        result = SyncResult.Completed(value)
        latch.countDown()
    }
}
