/*
 * A Gson deserializer that turns a bound-parameter JSON object into a BoundParameterConsent when
 * its type is "consent", and into null otherwise.
 */
package fi.selbenix.common.analytics.http

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class BoundParameterParser : JsonDeserializer<BoundParameter?> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): BoundParameter? {
        val value = json?.asJsonObject ?: return null
        // A missing "type" field makes get return null, so asString throws here instead of
        // yielding null.
        if (value.get("type").asString == "consent") {
            return BoundParameterConsent.fromConfig(value)
        }
        return null
    }
}
