/*
 * Reads the allowed Krux segment names as a JSON string set, giving an empty set when parseJson
 * returns null.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.Types
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser
import java.lang.reflect.ParameterizedType

private fun getType(): ParameterizedType = Types.newParameterizedType(Set::class.java, String::class.java)

internal fun Parser.allowedKruxSegments(): Set<String> {
    return parseJson(Key.ALLOWED_KRUX_SEGMENTS, getType()) ?: emptySet()
}
