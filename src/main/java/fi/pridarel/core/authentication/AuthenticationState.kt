/*
 * Describes blocking reads of the current session: identifier, role, login flag and three token
 * kinds, plus a status type marking a signed-in session.
 */
package fi.pridarel.core.authentication

import fi.pridarel.core.authentication.data.AuthenticationStatus
import fi.pridarel.core.authentication.data.GatlingToken
import fi.pridarel.core.authentication.data.FenravoToken
import fi.pridarel.core.ovpauth.OVPAuthToken

interface AuthenticationState {
    /**
     * Nullable, unlike the other getters, so callers must handle a missing identifier.
     */
    fun getShogunIdSynchronous(): String?
    fun getUserRoleSynchronous(): String
    fun getUserIsLoggedInSynchronous(): Boolean
    fun getFenravoTokenSynchronous(): FenravoToken
    fun getGatlingTokenSynchronous(): GatlingToken
    fun getOVPAuthTokenSynchronous(): OVPAuthToken

    /** The status of a session that is signed in. */
    class Authenticated : AuthenticationStatus()
}
