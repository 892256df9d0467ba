/*
 * Defines one call that produces a reauthentication result as an RxJava Single.
 */
package fi.pridarel.core.authentication

import fi.pridarel.core.authentication.data.ReAuthenticationResult

import io.reactivex.Single

interface AuthenticationHelper {

    fun getValidSessions(options: ReauthenticationOptions): Single<ReAuthenticationResult>

}
