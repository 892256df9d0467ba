/*
 * Splits a URL's raw query into key/value pairs without any percent-decoding, so "a=1&b&c=2=3"
 * yields (a,1) and (b,null).
 */
package fi.selbenix.common.extensions

import fi.selbenix.common.Log
import java.net.URL

public fun URL.queryParams(): List<QueryKeyValuePair> {
    val queryParams: MutableList<QueryKeyValuePair> = mutableListOf()

    val query = query
    if (query.isNullOrBlank()) {
        return queryParams
    }

    val components = query.split("&")

    for (component in components) {
        val keyValueComponents = component.split("=")
        // A component with more than one "=", like "c=2=3", is logged and dropped rather than
        // guessed at.
        if (keyValueComponents.size > 2) {
            Log.warn("Unsupported component size: ${keyValueComponents.size} ($component)")
            continue
        }

        val key = keyValueComponents[0]
        // A bare key with no "=" keeps a null value, which queryStringFromQueryParams writes back
        // without "=".
        val value = if (keyValueComponents.size == 2) keyValueComponents[1] else null
        queryParams.add(QueryKeyValuePair(key, value))
    }

    return queryParams
}
