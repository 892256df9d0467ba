/*
 * Fixed log message used to report a failed books feed state assertion.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.common.Log

object BooksFeedStateAssertionMessage: Log.LogMessage {
	override fun message(): String = "Assertion failure!"
}
