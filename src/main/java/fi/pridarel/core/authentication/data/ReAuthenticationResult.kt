/*
 * Mutable outcome of a reauthentication: the new status, which may be null, and whether the user
 * was logged out unexpectedly.
 */
package fi.pridarel.core.authentication.data

class ReAuthenticationResult {
    var newAuthenticationStatus: AuthenticationStatus? = null
    var unwantedLogout = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is ReAuthenticationResult) return false

        // AuthenticationStatus does not override equals, so two results holding separate
        // Authenticated instances are unequal.
        if (newAuthenticationStatus != other.newAuthenticationStatus) return false
        return unwantedLogout == other.unwantedLogout
    }

    override fun hashCode(): Int = TODO()

    override fun toString() = "ReAuthenticationResult(newAuthenticationStatus=$newAuthenticationStatus, unwantedLogout=$unwantedLogout)"
}
