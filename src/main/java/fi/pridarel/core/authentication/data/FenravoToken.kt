/*
 * Holds an access value plus a refresh token; equality and hashing use only the type and the
 * value.
 */
package fi.pridarel.core.authentication.data

class FenravoToken(value: String, val refreshToken: String): Token(value, TokenType.FENRAVO) {
    /**
     * A blank value with a non-blank refresh token is not empty.
     */
    override fun isEmpty() = value.isBlank() && refreshToken.isBlank()

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is Token -> isTokenValueSame(other)
            else -> false
        }
    }

    override fun hashCode() = value.hashCode() * 31 + type.hashCode()

    override fun toString() = """Token{value='$value', type=${type.name}, refreshToken=$refreshToken}"""

    fun isTokenValueSame(token: Token) = type == token.type && value == token.value

    companion object {
        /**
         * The getter builds a new instance on each access.
         */
        val emptyToken get() = FenravoToken("", "")
    }
}
