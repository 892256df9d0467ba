package fi.selbenix.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Parses the ISO 8601 dates of the distribution service; null when a string does not parse. */
object DateFormatProvider {
    private val withTimeZone = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ssZ")
    private val withoutTimeZone = listOf("yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")

    @JvmStatic
    fun parseWithTimeZone(string: String?): Date? = parse(string, withTimeZone) ?: parse(string, withoutTimeZone)

    /** A string without a zone is read as UTC; a trailing "Z" or offset is honoured. */
    @JvmStatic
    fun parseWithoutTimeZone(string: String?): Date? = parse(string, withTimeZone) ?: parse(string, withoutTimeZone)

    private fun parse(string: String?, patterns: List<String>): Date? {
        if (string.isNullOrBlank()) return null
        for (pattern in patterns) {
            val format = SimpleDateFormat(pattern, Locale.ROOT).apply {
                timeZone = TimeZone.getTimeZone("UTC")
                isLenient = false
            }
            tryCatch(false) { format.parse(string) }?.let { return it }
        }
        return null
    }
}
