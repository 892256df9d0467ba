/*
 * Parsing exception for stream previews, built with a message only.
 */
package fi.pridarel.core.base.utils

class StreamPreviewException(message: String) : ParsingException(message, null)
