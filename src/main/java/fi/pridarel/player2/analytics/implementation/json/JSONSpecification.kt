/*
 * Builds the logging specification from a JSON response. It selects the object named by
 * schemaType.rootObject, then reads its "targets" and "events" maps and its heartbeat timing.
 * Events refer to targets only by name, and LogEvent.toUrls resolves those names against the
 * targets map. stripEventPrefixes, also defined here, cleans parameter values for both targets and
 * events.
 */
package fi.pridarel.player2.analytics.implementation.json

import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG
import fi.pridarel.core.player.analytics.SchemaOverrideClient
import fi.pridarel.player2.analytics.domain.LogEvent
import fi.pridarel.player2.analytics.domain.LogTarget
import fi.pridarel.player2.analytics.domain.LoggerSpecification
import org.json.JSONObject

class JSONSpecification(
    override val targets: Map<String, LogTarget>,
    override val events: Map<String, LogEvent>,
    val heartBeatSpec: HeartBeatSpec
) : LoggerSpecification {
    companion object {
        fun parse(
            jsonResponse: String,
            schemaType: SchemaType,
            client: SchemaOverrideClient
        ): JSONSpecification {
            // Malformed text or a missing root object makes this throw JSONException, so nothing
            // is built.
            val root = JSONObject(jsonResponse).getJSONObject(schemaType.rootObject)
            val targets = parseTargets(root)
            val events = parseEvents(root)
            // The root is passed, not the events object, because parseHeartbeatSpec descends into
            // events.heartbeat itself.
            val heartbeatSpec = HeartBeatSpec.parseHeartbeatSpec(root, client)
            return JSONSpecification(targets, events, heartbeatSpec)
        }

        fun parseEvents(root: JSONObject): Map<String, LogEvent> {
            val events = HashMap<String, LogEvent>()
            // "events" is required, and every entry in it must be an object.
            val eventsJSON = root.getJSONObject("events")
            val keys = eventsJSON.keys()
            while (keys.hasNext()) {
                val eventName = keys.next()
                val event = eventsJSON.getJSONObject(eventName)
                val parsed: LogEvent = LogEventJSON.parse(event, eventName)
                events[eventName] = parsed
                DevLog.d(TAG(this), "event: $parsed")
            }

            return events
        }

        fun parseTargets(root: JSONObject): Map<String, LogTarget> {
            val targets: MutableMap<String, LogTarget> = HashMap()
            // "targets" is required, and every entry must be an object with the fields
            // LogTarget.parse demands.
            val targetMapTable = root.getJSONObject("targets")
            val keys = targetMapTable.keys()
            while (keys.hasNext()) {
                val targetName = keys.next()
                val target = targetMapTable.getJSONObject(targetName)
                val parsed: LogTarget = LogTarget.parse(target)
                targets[targetName] = parsed
                DevLog.d(TAG(this), "target: $parsed")
            }
            return targets
        }
    }
}

/**
 * "m." is removed before "i.", so "{m.i.x}" becomes "{i.x}" and then "{x}".
 */
fun String.stripEventPrefixes(): String {
    return this.replace("m.", "").replace("i.", "")
}
