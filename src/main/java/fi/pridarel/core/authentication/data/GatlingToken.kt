/*
 * Single-value token whose equality accepts any Token with the same type and value.
 */
package fi.pridarel.core.authentication.data

class GatlingToken(value: String) : Token(value, TokenType.GATLING) {
    override fun isEmpty() = value.isBlank()

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is Token -> isTokenValueSame(other)
            else -> false
        }
    }

    /**
     * Hashes the same two fields that equals compares, so equal tokens hash alike.
     */
    override fun hashCode() = value.hashCode() * 31 + type.hashCode()

    override fun toString() = """Token{value='$value', type=${type.name}}"""

    fun isTokenValueSame(token: Token) = type == token.type && value == token.value

    companion object {
        /**
         * The getter returns a new blank token on each read, and every one of them equals the
         * others.
         */
        val emptyToken get() = GatlingToken("")
    }
}
