/*
 * Runs a body against a fresh SyncContext, then blocks the calling thread on that context's latch
 * and reads its result. The untimed variants throw SyncException when the result is a Timeout,
 * while the timed variants hand back the SyncResult for the caller to inspect.
 */
package com.fenravo.android

import com.fenravo.android.extensions.await
import com.fenravo.android.extensions.time
import com.fenravo.android.time.Duration
import mu.KotlinLogging


/**
 * A variant of [SyncContext.done] intended to be used when there is nothing to return.
 */
fun SyncContext<Unit>.done() {
    done(Unit)
}

fun <T> sync(body: SyncContext<T>.() -> Unit): T =
    SyncContext<T>().apply(body).run {
        latch.await()
        // A Timeout result becomes a SyncException, and a Completed result yields its value.
        result.valueOrThrow(::SyncException)
    }

fun <T> sync(timeout: Duration, body: SyncContext<T>.() -> Unit): SyncResult<T> =
    SyncContext<T>().apply(body).run {
        latch.await(timeout)
        result
    }

fun <T> sync(tag: String, body: SyncContext<T>.() -> Unit): T =
    sync {
        // Only the body is timed, because the latch wait happens after apply returns.
        logger.time(tag) { body() }
    }

fun <T> sync(tag: String, timeout: Duration, body: SyncContext<T>.() -> Unit): SyncResult<T> =
    sync(timeout) {
        logger.time(tag) { body() }
    }

fun <T> SyncResult<T>.valueOrThrow(exception: () -> Exception): T =
    when (this) {
        is SyncResult.Completed -> value
        SyncResult.Timeout -> throw exception()
    }

fun <T> SyncResult<T>.valueOrNull(): T? =
    when (this) {
        is SyncResult.Completed -> value
        SyncResult.Timeout -> null
    }
