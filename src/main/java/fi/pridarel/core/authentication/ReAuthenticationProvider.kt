/*
 * Forwards reauthentication requests to a helper that is assigned from outside after construction.
 */
package fi.pridarel.core.authentication

import fi.pridarel.core.authentication.data.ReAuthenticationResult

import io.reactivex.Single

class ReAuthenticationProvider {

    var authenticationHelper: AuthenticationHelper? = null

    fun reAuthenticate(reauthenticationOptions: ReauthenticationOptions): Single<ReAuthenticationResult> {
        // The helper must be set before the first call; otherwise this throws at once rather than
        // returning a failed Single.
        if (authenticationHelper == null) throw RuntimeException("AuthenticationHelper not configured")

        return authenticationHelper!!.getValidSessions(reauthenticationOptions)
    }

}
