/*
 * Names each token kind and pairs it with a query parameter string.
 */
package fi.pridarel.core.authentication.data

enum class TokenType (private val queryParameter: String) {
    FENRAVO ("fenravo_token"),
    GATLING ("gatling_token")
}
