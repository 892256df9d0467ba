/*
 * Holds a fixed set of authentication values and returns them through the AuthenticationState
 * getters with no lookup or waiting, so the synchronous calls simply read the constructor fields.
 */
package fi.pridarel.core.player.config

import fi.pridarel.core.authentication.AuthenticationState
import fi.pridarel.core.authentication.data.GatlingToken
import fi.pridarel.core.authentication.data.FenravoToken
import fi.pridarel.core.ovpauth.OVPAuthToken

class SimpleAuthenticationState(
    @JvmField val shogunId: String,
    @JvmField val userRole: String,
    @JvmField val gatlingToken: GatlingToken,
    @JvmField val fenravoToken: FenravoToken,
    @JvmField val ovpAuthToken: OVPAuthToken
) : AuthenticationState {

    override fun getGatlingTokenSynchronous() = gatlingToken
    override fun getOVPAuthTokenSynchronous() = ovpAuthToken
    override fun getUserRoleSynchronous() = userRole
    override fun getFenravoTokenSynchronous() = fenravoToken
    override fun getShogunIdSynchronous() = shogunId
    /**
     * Logged in means the shogunId has at least one non-whitespace character, so an empty or blank
     * id counts as logged out.
     */
    override fun getUserIsLoggedInSynchronous() = shogunId.isNotBlank()
}
