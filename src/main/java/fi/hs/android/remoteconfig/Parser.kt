/*
 * Reads typed settings from Firebase Remote Config under names resolved from Key. JSON settings
 * are decoded with Moshi for a caller-given Type; a decoding failure is reported with the key's
 * name and otherwise becomes null. The parser reads the full key set once, when it is created, and
 * uses it to find the several entries that belong to one split setting.
 */
package fi.hs.android.remoteconfig

import android.content.Context
import com.fenravo.android.throwIfDebug
import com.fenravo.android.time.Duration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import com.squareup.moshi.Moshi

import java.lang.reflect.Type

/**
 * Every read takes a Key and resolves its remote name first.
 */
interface Parser {
    fun <T> parseJson(key: Key, type: Type): T?
    fun <T> parseSplitJson(key: Key, type: Type): Sequence<T>
    fun parseBoolean(key: Key): Boolean
    fun parseLong(key: Key): Long
    fun parseDouble(key: Key): Double
    fun parseString(key: Key): String
    fun parseDuration(key: Key, default: Duration): Duration
    fun parseDurationOpt(key: Key): Duration?
}

/**
 * The context is kept for resolving Key names on each call.
 */
fun parser(
    context: Context,
    firebaseRemoteConfig: FirebaseRemoteConfig,
    moshi: Moshi
) = object : Parser {
    // Snapshot of key names taken at construction and reused by every parseSplitJson call.
    val keys = firebaseRemoteConfig.all.keys.asSequence()

    // A setting backed only by a static default yields null here without parsing.
    override fun <T> parseJson(key: Key, type: Type): T? =
        firebaseRemoteConfig.value(key.value(context))
            ?.let { moshi.fromJson<T>(code = it, key = key, type = type) }

    // For a name abc this collects abc and abc_2 but not abcd; entries that fail to decode are
    // dropped.
    override fun <T> parseSplitJson(key: Key, type: Type): Sequence<T> =
        firebaseRemoteConfig.values(keys, key.value(context))
            .mapNotNull { moshi.fromJson<T>(code = it, key = key, type = type) }

    // Unlike parseJson, the scalar getters do not check the value's source, so an unconfigured key
    // returns Firebase's own default.
    override fun parseBoolean(key: Key): Boolean =
        firebaseRemoteConfig.getBoolean(key.value(context))

    override fun parseLong(key: Key): Long =
        firebaseRemoteConfig.getLong(key.value(context))

    override fun parseDouble(key: Key): Double =
        firebaseRemoteConfig.getDouble(key.value(context))

    override fun parseString(key: Key): String =
        firebaseRemoteConfig.getString(key.value(context))

    // Passes the raw string and the fallback to Duration.parse.
    override fun parseDuration(key: Key, default: Duration): Duration =
        Duration.parse(parseString(key), default)

    override fun parseDurationOpt(key: Key): Duration? =
        Duration.parse(parseString(key))
}

/**
 * runCatching covers both the adapter lookup for the type and the decoding, so either failure is
 * wrapped with the key name.
 */
fun <T> Moshi.fromJson(code: String, key: Key, type: Type): T? =
    runCatching {
        adapter<T>(type)
            .fromJson(code)
    }.getOrElse { throwable ->
        throwIfDebug(RuntimeException("Cannot parse $key", throwable)) { null }
    }

// Values coming only from the static defaults count as not configured
fun FirebaseRemoteConfig.value(key: String): String? =
    get(key)
        .takeIf { it.source != FirebaseRemoteConfig.VALUE_SOURCE_STATIC }
        ?.asString()
        ?: throwIfDebug("Key $key or any key having prefix $key is not configured in remote config") { null }

// Matches the key itself and any key using it as a "_"-separated prefix
fun FirebaseRemoteConfig.values(
    keys: Sequence<String>,
    key: String
): Sequence<String> =
    keys
        .filter { keyCandidate -> keyCandidate == key || keyCandidate.startsWith("${key}_") }
        .mapNotNull { keyCandidate -> value(keyCandidate) }
