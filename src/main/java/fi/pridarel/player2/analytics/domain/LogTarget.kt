/*
 * Describes one logging destination read from the schema JSON: a type, a base URL and default
 * query parameters. On parse, the parameter values have "m." and "i." removed. LogEventJSON.toUrls
 * turns a target into a URL only when its type is "url".
 */
package fi.pridarel.player2.analytics.domain

import fi.pridarel.player2.analytics.implementation.json.stripEventPrefixes
import org.json.JSONObject

class LogTarget(
    val type: String,
    val baseUrl: String,
    val params: Map<String, String>
) {
    override fun toString(): String {
        return "type=" + type +
            ", baseUrl=" + baseUrl +
            ", eventSpecificParams=" + params
    }

    companion object {
        /**
         * The keys "type", "base_url" and "params" are required, because org.json's get methods
         * throw JSONException when a key is absent.
         */
        fun parse(jsonObject: JSONObject): LogTarget {
            val type = jsonObject.getString("type")
            val baseUrl = jsonObject.getString("base_url")
            val jsonParams = jsonObject.getJSONObject("params")
            val params: MutableMap<String, String> = HashMap()
            val keys = jsonParams.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = jsonParams.getString(key)
                // Every occurrence is removed, not only a leading one, so "{m.title}" becomes
                // "{title}", which buildUrl can then match against runtime params.
                params[key] = value.stripEventPrefixes()
            }

            return LogTarget(type, baseUrl, params)
        }
    }
}
