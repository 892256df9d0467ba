package com.fenravo.android.state

/**
 * The app-wide [ExceptionTracker]; a no-op until [setTracker] installs a real one.
 */
var tracker: ExceptionTracker = ExceptionTracker.noop()
    private set

fun setTracker(exceptionTracker: ExceptionTracker) {
    tracker = exceptionTracker
}
