/*
 * Turns a JSON number of epoch milliseconds into a Date for Gson.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import fi.selbenix.common.tryCatch
import java.lang.reflect.Type
import java.util.Date

class EpochDateDeserializer : JsonDeserializer<Date?> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): Date? {
        val dateMillis = tryCatch { json?.asLong }
        // A null value, from a missing element or from tryCatch, gives null; 1000 gives one second
        // past the epoch.
        return if (dateMillis == null) null else Date(dateMillis)
    }
}
