/*
 * Reads a JSON string value, returning null when it is missing, empty or whitespace-only.
 */
package fi.selbenix.common.extensions

import org.json.JSONObject

public fun JSONObject.nonEmptyString(key: String): String? {
    val value = this.optString(key, "")
    return if (value.isBlank()) null else value
}
