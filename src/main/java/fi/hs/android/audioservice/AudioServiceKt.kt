package fi.hs.android.audioservice

import com.fenravo.android.time.seconds

import mu.KotlinLogging

internal val spaces = arrayOf("+", "%20", " ")
internal val MEDIA_POSITION_POLL_INTERVAL = 1.seconds
internal val logger = KotlinLogging.logger {}

internal fun joinParagraphs(vararg paragraphs: String?) =
    paragraphs
        .filterNotNull()
        .joinToString("\n\n", transform = { it.trim() })

/**
 * maxPartLength must be positive, because zero divides by zero below. Empty text gives an empty
 * list.
 */
internal fun splitStringAtWordBoundary(text: String, maxPartLength: Int): List<String> {
    // The capacity is the ceiling of length / maxPartLength. For example, 650 characters at 300
    // gives 3.
    val parts = ArrayList<String>((text.length + maxPartLength - 1) / maxPartLength)
    var partIndex = 0
    while (partIndex < text.length) {
        // first part of string of maximum length
        val subSequence = text.substring(
            partIndex,
            (partIndex + maxPartLength).coerceAtMost(text.length)
        )
        // adjust length of substring to a previous whitespace if present
        val builder = StringBuilder(subSequence)
        // the last part is kept whole
        if (builder.length + partIndex < text.length) {
            // The cut is at the latest "+", "%20" or space. A match at index 0 is ignored, so
            // every part is at least one character long and the loop always advances.
            val maxIndexOfSplitChar = spaces
                .map(builder::lastIndexOf)
                .maxOrNull()
            // the deleted leftover starts the next part
            if (maxIndexOfSplitChar != null && maxIndexOfSplitChar > 0) {
                builder.delete(maxIndexOfSplitChar, builder.length)
            }
        }
        parts.add(builder.toString())
        // The next part begins at the separator that was cut off.
        partIndex += builder.length
    }
    return parts
}

/**
 * How far the notification's rewind and fast-forward buttons move.
 */
internal val RW_FF_DURATION = 15.seconds
