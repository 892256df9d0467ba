/*
 * Implements LogEvent for events read from the schema. Each event lists target names and
 * per-target parameter values. toUrls looks each name up in the target table, merges the target's
 * defaults with the event's values, and passes the result to buildUrl. buildUrl writes key=value
 * pairs after the base URL and swaps in runtime values wherever a parameter value names a key of
 * params.
 */
package fi.pridarel.player2.analytics.implementation.json

import fi.pridarel.core.base.utils.helpers.WebUtils
import fi.pridarel.player2.analytics.domain.LogEvent
import fi.pridarel.player2.analytics.domain.LogTarget
import org.json.JSONObject

class LogEventJSON(
    name: String,
    val targets: List<String>,
    val eventSpecificParams: Map<String, Map<String, String>>
) : LogEvent {

    override fun toString(): String {
        return "targets=" + targets +
            ", eventSpecificParams=" + eventSpecificParams
    }

    companion object {
        fun parse(jsonObject: JSONObject, name: String): LogEventJSON {
            // Both "targets" and "params" must be present; an empty targets array yields an event
            // that produces no URLs.
            val targetsArray = jsonObject.getJSONArray("targets")
            val targets: MutableList<String> = ArrayList()
            val len = targetsArray.length()
            if (len > 0) {
                for (i in 0 until len) {
                    targets.add(targetsArray.getString(i))
                }
            }
            val jsonParams = jsonObject.getJSONObject("params")
            val eventSpecificParams: MutableMap<String, Map<String, String>> =
                HashMap()
            val keys = jsonParams.keys()
            while (keys.hasNext()) {
                val targetName = keys.next()
                val targetParams = jsonParams.getJSONObject(targetName)
                val params: MutableMap<String, String> = HashMap()
                val targetKeys =
                    targetParams.keys()
                while (targetKeys.hasNext()) {
                    val key = targetKeys.next()
                    // toString lets numbers and booleans in the JSON become text before the
                    // prefixes are stripped.
                    val value = targetParams[key].toString().stripEventPrefixes()
                    params[key] = value
                }
                eventSpecificParams[targetName] = params
            }
            return LogEventJSON(
                name,
                targets,
                eventSpecificParams
            )
        }
    }

    override fun toUrls(
        params: Map<String, String>,
        targetMapTable: Map<String, LogTarget>
    ): List<String> {
        val urls = ArrayList<String>()
        for (target in targets) {
            val table = targetMapTable[target]
            // An event with no params entry for a target falls back to the target's defaults
            // alone.
            val paramTable = eventSpecificParams[target] ?: HashMap()
            // Names missing from the table, and targets whose type is not "url", are skipped, so
            // the list can be shorter than targets or empty.
            if (table == null || table.type != "url") {
                continue
            }

            // Copying protects the target's own map, and putAll makes the event's value win when
            // both define the same key.
            val combinedParams: MutableMap<String, String> = HashMap(table.params)
            combinedParams.putAll(paramTable)
            urls.add(buildUrl(table.baseUrl, combinedParams, params))
        }
        return urls
    }

    fun buildUrl(
        baseUrl: String,
        paramTable: Map<String, String>,
        params: Map<String, String>
    ): String {
        val builder = StringBuilder()
        // No "?" or separator is added between the base URL and the first pair. Each pair ends in
        // "&", and pair order follows HashMap iteration. For baseUrl B and {"e": "{title}"} with
        // params containing title, the result is "Be=" plus the encoded title plus "&".
        builder.append(baseUrl)
        for (key in paramTable.keys) {
            builder.append(key).append("=")
            // Placeholder values are written as {name}; look them up without the braces
            val valueKey = paramTable[key]?.replace("{", "")?.replace("}", "")
            val value =
                if (valueKey != null && params.containsKey(valueKey)) {
                    WebUtils.encodeUTF8(params[valueKey])
                } else {
                    // A value with no matching runtime key is written as is, without encoding and
                    // with any braces kept.
                    paramTable[key]
                }
            builder.append(value).append("&")
        }
        return builder.toString()
    }
}
