package com.fenravo.android

/**
 * Result of [ifRelease]: in a release build the release branch runs, otherwise the [otherwise] one.
 */
class IfRelease<T>(private val ifRelease: () -> T) {
    infix fun otherwise(ifDebug: () -> T): T = if (isDebug()) ifDebug() else ifRelease()
}

fun setFenravoExceptionTracker(tracker: (Throwable) -> Unit) {
    fenravoExceptionTracker = tracker
}
