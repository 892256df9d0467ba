/*
 * Open unchecked exception for parse failures, with an optional cause.
 */
package fi.pridarel.core.base.utils

open class ParsingException(message: String, e: Throwable?) : RuntimeException(message, e)
