/*
 * Gson deserializer that turns a JSON string into a Date by trying each format in the list in
 * order and returning the first result. The default order is: whole seconds with a literal Z, six
 * fraction digits with an offset, six fraction digits with a literal Z, and whole seconds with an
 * offset. If no format yields a date, it throws, and the whole Gson parse fails.
 */
package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import fi.selbenix.common.tryCatch
import java.lang.reflect.Type
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateParser(
    val formats: List<DateFormat> = listOf(
        booksJsonDateFormat,
        readingListDateFormat,
        millisecondsWithZDateFormat,
        readingListFallbackDateFormat,
    ),
) : JsonDeserializer<Date> {
    companion object {
        val readingListDateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZZZZZ",
            Locale.ROOT,
        )

        val readingListFallbackDateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
            Locale.ROOT,
        )

        val millisecondsWithZDateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'",
            Locale.ROOT,
        ).apply { timeZone = TimeZone.getTimeZone("UTC") }

        /**
         * The quoted 'Z' matches a literal letter, not a zone offset, so the formatter's
         * time zone is set to UTC.
         */
        val booksJsonDateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            Locale.ROOT,
        ).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): Date {
        // A null element throws before any format is tried.
        val dateString = json?.asString ?: throw Exception("could not get date")
        // The search stops at the first non-null result, so list order decides which pattern wins
        // when more than one could match.
        return formats.firstNotNullOfOrNull {
            tryCatch(false) { it.parse(dateString) }
        } ?: throw Exception("Could not parse date string: $dateString")
    }
}
