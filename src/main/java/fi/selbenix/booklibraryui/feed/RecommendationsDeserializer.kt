/*
 * Gson deserializer that wraps a recommendations element's JSON, re-serialized to a string,
 * without parsing it, and a null element yields null.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class RecommendationsDeserializer : JsonDeserializer<RecommendationsRequests> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): RecommendationsRequests? =
        json?.toString()?.let { RecommendationsRequests(it) }
}
