/*
 * Signals a Google Cast failure, optionally wrapping its cause.
 */
package fi.pridarel.core.base.utils

class GoogleCastException(message: String, private val showToast: Boolean, e: Throwable? = null) : Throwable(message, e)
