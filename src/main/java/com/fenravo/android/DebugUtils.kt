/*
 * Helpers that either report an error and fall back or rethrow it, built on ifRelease/otherwise;
 * the nullable and Result variants all funnel into throwIfDebug or the same branching.
 */
package com.fenravo.android

fun <T> ifRelease(ifRelease: () -> T): IfRelease<T> = IfRelease(ifRelease)

/**
 * The ifRelease branch reports to fenravoExceptionTracker, when set, then returns the fallback; the
 * otherwise branch rethrows.
 */
fun <T> throwIfDebug(throwable: Throwable, ifRelease: () -> T): T = ifRelease {
    fenravoExceptionTracker?.invoke(throwable)
    ifRelease()
} otherwise  {
    throw throwable
}

fun throwIfDebug(throwable: Throwable) { return throwIfDebug(throwable) {} }

/**
 * A bare reason becomes an IllegalArgumentException.
 */
fun <T> throwIfDebug(reason: String, elseBlock: () -> T): T = throwIfDebug(IllegalArgumentException(reason), elseBlock)

fun throwIfDebug(reason: String) = throwIfDebug(reason) {}

fun <T> T?.orThrowIfDebug(reason: String, ifRelease: () -> T): T =
    this ?: throwIfDebug(reason, ifRelease)

fun <T> T?.orThrowIfDebug(throwable: Throwable, ifRelease: () -> T): T =
    this ?: throwIfDebug(throwable, ifRelease)

/**
 * In the ifRelease branch, a failure and a successful null both come back as null.
 */
fun <R> Result<R?>.getOrThrowIfDebug(): R? = ifRelease {
    getOrNull()
} otherwise  {
    getOrThrow()
}

/**
 * Null means failures are not reported anywhere.
 */
var fenravoExceptionTracker: ((Throwable) -> Unit)? = null

fun isDebug() = false
