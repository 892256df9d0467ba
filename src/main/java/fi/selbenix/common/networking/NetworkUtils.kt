
/*
 * Builds HTTP request strings: a Basic Authorization header value from a username and password,
 * and a query string from key/value pairs.
 */
package fi.selbenix.common.networking

import android.util.Base64
import fi.selbenix.common.extensions.QueryKeyValuePair

object NetworkUtils {

public const val BASIC_AUTH_PREFIX: String = "Basic "

public fun encodeBasicAuthorization(username: String, password: String): String {
    // Standard alphabet with '+' and '/'. NO_WRAP keeps the header value on one
    // line.
    val encodedCredentials = Base64.encodeToString(
        "$username:$password".toByteArray(Charsets.UTF_8),
        Base64.NO_WRAP
    )
    // For example, "u" and "p" are encoded as "u:p" and given the "Basic " prefix.
    return "$BASIC_AUTH_PREFIX$encodedCredentials"
}

public fun queryStringFromQueryParams(queryParams: List<QueryKeyValuePair>): String {
    var queryString = ""
    // Pairs are joined with "&" in list order and nothing is escaped, so [(a,1),(b,null)] becomes
    // "a=1&b".
    queryParams.forEach {
        val (key, value) = it

        queryString += "${if (queryString.isNotEmpty()) "&" else ""}$key"

        if (value != null) {
            queryString += "=$value"
        }
    }

    return queryString
}
}
