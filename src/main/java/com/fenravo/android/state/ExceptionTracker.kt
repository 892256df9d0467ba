package com.fenravo.android.state

/**
 * Logs exceptions (handled or unhandled) to some kind of tracking service.
 */
interface ExceptionTracker {
    /** Keys that can be set on the tracker. */
    enum class Keys {
        /** The front page that was selected. */
        SELECTED_FRONT_PAGE
    }

    /** Log an exception. */
    fun logException(t: Throwable)

    /** Set some key of type [Keys] to some [value] */
    fun <T> setKey(key: Keys, value: T?)

    companion object {
        /** Call to make a no-op variant for use when no real exception tracker is available */
        fun noop() = object : ExceptionTracker {
            override fun logException(t: Throwable) {}
            override fun <T> setKey(key: Keys, value: T?) {}
        }
    }
}
