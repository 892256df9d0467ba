/*
 * Converts Guid values to and from JSON strings for Gson. Reading takes the element's string and
 * passes it to Guid.newGuid, throwing when the element is null or newGuid returns null. Writing
 * emits the Guid's toString text, or no element for a null Guid.
 */
package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import fi.selbenix.common.Guid
import java.lang.reflect.Type

class GuidParser : JsonDeserializer<Guid>, JsonSerializer<Guid> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): Guid {
        val jsonString = json?.asString ?: throw Exception("could not get guid string")
        return Guid.newGuid(jsonString) ?: throw Exception("guid not valid")
    }

    override fun serialize(
        src: Guid?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?,
    ): JsonElement? {
        return if (src != null) JsonPrimitive(src.toString()) else null
    }
}
