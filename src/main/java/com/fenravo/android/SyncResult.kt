package com.fenravo.android

/**
 * Outcome of waiting on a [SyncContext]: the value given to done, or Timeout when it never came.
 */
sealed class SyncResult<out T> {
    data class Completed<out T>(val value: T) : SyncResult<T>()

    object Timeout : SyncResult<Nothing>()
}

/**
 * Thrown by [sync] when the body never called done.
 */
class SyncException : RuntimeException("sync body did not complete")
