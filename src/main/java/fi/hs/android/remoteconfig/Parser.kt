package fi.hs.android.remoteconfig

import com.fenravo.android.time.Duration

import java.lang.reflect.Type

/**
 * Every read takes a Key, so versioned parameter names resolve identically for all types.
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
