/*
 * Dialog callback for library access, given to the token provider: users who are not logged in get
 * the login-required dialog, and others get the rights-required dialog. The UUID is ignored.
 */
package fi.hs.android.library.koin

import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeDialogs
import java.util.UUID

internal object SafeLibraryDialogAction : (Safe, SafeDialogs, UUID) -> Unit {

    override fun invoke(safe: Safe, dialogs: SafeDialogs, uuid: UUID) {
        if (!safe.isLoggedIn) {
            dialogs.showLoginRequiredForLibraryDialog()
        } else {
            dialogs.showLibraryRightsRequiredDialog()
        }
    }
}
