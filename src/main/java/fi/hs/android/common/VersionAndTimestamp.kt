/*
 * Stores an app version code together with an absolute timestamp in preferences. auditPreference
 * keeps the pair as two long preferences under "key.version" and "key.timestamp". When neither
 * yields a value, it seeds them from lagacyAuditPreference, which reads the same key as a Moshi
 * JSON string of SimpleVersionAndTimestamp. setToCurrent writes the running app's version code and
 * the present time into such an observable.
 */
package fi.hs.android.common

import android.content.Context
import com.fenravo.android.extensions.getAppVersionCode
import com.fenravo.android.extensions.longOptPreference
import com.fenravo.android.time.Timestamp
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.Moshi
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory
import info.ljungqvist.yaol.data

data class VersionAndTimestamp(val version: Long, val timestamp: Timestamp.AbsoluteTime) {
	companion object {
        fun current(context: Context) = VersionAndTimestamp(
                context.getAppVersionCode().toLong(),
                Timestamp.AbsoluteTime.now()
        )
    }
}

internal fun ObservablePreferenceFactory.lagacyAuditPreference(key: String): MutableObservable<VersionAndTimestamp?> {
    val moshi = Moshi.Builder().build()
    val type = object : TypeToken<SimpleVersionAndTimestamp?>(){}.type
    val adapter = moshi.adapter<SimpleVersionAndTimestamp?>(type)

    // The default is the JSON for null, so an unset key parses back to null. The first map turns
    // JSON into SimpleVersionAndTimestamp and back, and the second converts that to
    // VersionAndTimestamp, with the timestamp kept in milliseconds.
    return stringPreference(key, { adapter.toJson(null) })
            .twoWayMap({ adapter.fromJson(it) }) { _, it -> adapter.toJson(it) }
            .twoWayMap({ it?.toVersionAndTimestamp() }) { _, it -> it?.toSimpleVersionAndTimestamp() }

}

fun VersionAndTimestamp.toSimpleVersionAndTimestamp() =
        SimpleVersionAndTimestamp(version, timestamp.toMilliseconds)


fun SimpleVersionAndTimestamp.toVersionAndTimestamp() =
        VersionAndTimestamp(version, Timestamp.AbsoluteTime.create(timestamp))

fun ObservablePreferenceFactory.auditPreference(key: String): MutableObservable<VersionAndTimestamp?> {
    val flatAuditPreference = with(longOptPreference("$key.version")) {
        // The pair reads as null unless both halves are stored, and writing null passes null to
        // both halves.
        twoWayJoin(longOptPreference("$key.timestamp"),
                { version, timestamp ->
                    if (version != null && timestamp != null) {
                        VersionAndTimestamp(version, Timestamp.AbsoluteTime.create(timestamp))
                    } else {
                        null
                    }
                },
                { _, it ->
                    data(it?.version, it?.timestamp?.timestampMs)
                })
    }
    // Nothing stored yet: take over the value saved in the older JSON format
    if (flatAuditPreference.value == null) {
        flatAuditPreference.value = lagacyAuditPreference(key).value
    }
    return flatAuditPreference
}

fun MutableObservable<VersionAndTimestamp?>.setToCurrent(context: Context) {
    value = VersionAndTimestamp.current(context)
}
