/*
 * Reads a URL from a JSON string for Gson, returning null rather than failing when the element is
 * null or the URL constructor throws. In that case, only the error is logged.
 */
package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import fi.selbenix.common.Log
import java.lang.reflect.Type
import java.net.URL

class UrlParser : JsonDeserializer<URL> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): URL? {
        val jsonString = json?.asString ?: return null
        return try {
            URL(jsonString)
        } catch(e: Exception) {
            Log.error(e)
            null
        }
    }
}
