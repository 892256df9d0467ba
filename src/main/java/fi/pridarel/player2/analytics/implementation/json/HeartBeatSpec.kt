/*
 * Holds heartbeat timing: the gaps before each of the first heartbeats, a steady interval used
 * afterwards, and replacement intervals per media type. parseHeartbeatSpec reads
 * events.heartbeat.interval from the schema root and falls back to `default` field by field. The
 * JSON gives the first heartbeats as absolute timestamps, and parseIninitialIntervals turns them
 * into gaps. Which override value is taken depends on the client's clientValue.
 */
package fi.pridarel.player2.analytics.implementation.json

import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.core.player.analytics.SchemaOverrideClient
import org.json.JSONObject

data class HeartBeatSpec(
    val initialIntervals: List<Long>,
    val defaultInterval: Long,
    val overrideDefaults: Map<MediaXml.MediaType, Long>
) {
    companion object {
        /**
         * Nine gaps that add up to 60 (six of 5, then three of 10), followed by a steady interval
         * of 60.
         */
        val default = HeartBeatSpec(listOf<Long>(5, 5, 5, 5, 5, 5, 10, 10, 10), 60, HashMap())
        fun parseHeartbeatSpec(
            jsonObject: JSONObject?,
            client: SchemaOverrideClient
        ): HeartBeatSpec {

            // With safe calls, a missing schema, events, heartbeat or interval object yields null,
            // and each field then takes its default.
            val eventsObject = jsonObject?.optJSONObject("events")
            val hearbeatObject = eventsObject?.optJSONObject("heartbeat")
            val intervalObject = hearbeatObject?.optJSONObject("interval")

            // Only the presence of the array is checked, so an empty array gives an empty list,
            // not the default gaps.
            val initialIntervals = if (intervalObject?.optJSONArray("initial_event_timestamps") != null) {
                parseIninitialIntervals(intervalObject)
            } else {
                default.initialIntervals
            }

            // optLong returns the fallback when the key is absent; the elvis covers a missing
            // interval object.
            val defaultInterval: Long = intervalObject?.optLong("default", default.defaultInterval) ?: default.defaultInterval

            val overrideDefaults = parseOverrides(client, intervalObject)
            return HeartBeatSpec(initialIntervals, defaultInterval, overrideDefaults)
        }

        fun parseOverrides(client: SchemaOverrideClient, intervalObject: JSONObject?): Map<MediaXml.MediaType, Long> {
            var overrideDefaults: MutableMap<MediaXml.MediaType, Long> = HashMap<MediaXml.MediaType, Long>()
            // When an interval object exists, it must contain "overrides"; getJSONObject throws
            // otherwise, and the exception leaves parseHeartbeatSpec.
            val overrides = intervalObject?.getJSONObject("overrides")
            if (overrides != null) {
                val iterator = overrides.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val jsonObject = overrides.getJSONObject(key)
                    // A key is kept only if it equals some MediaType's xmlValue and its object has
                    // an entry named by client.clientValue; other keys are skipped without error.
                    val mediaKey = MediaXml.MediaType.values().firstOrNull { it.xmlValue == key }
                    if (jsonObject.has(client.clientValue)) {
                        if (mediaKey != null) {
                            overrideDefaults[mediaKey] = jsonObject.getLong(client.clientValue)
                        }
                    }
                }
            }
            return overrideDefaults
        }

        fun parseIninitialIntervals(
            intervalObject: JSONObject?
        ): List<Long> {
            var previous = 0L
            val intervals = java.util.ArrayList<Long>()
            val initialEventTimestamps = intervalObject?.optJSONArray("initial_event_timestamps")
            initialEventTimestamps?.let { values ->
                for (index in 0 until values.length()) {
                    val current: Long = values.getLong(index)
                    // Each gap is measured from the previous timestamp, starting at 0, so [5, 10,
                    // 20] becomes [5, 5, 10].
                    val diff: Long = current - previous
                    intervals.add(diff)
                    previous = current
                }
            }

            return intervals
        }
    }
}
