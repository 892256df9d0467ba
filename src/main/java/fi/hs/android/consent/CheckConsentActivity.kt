/*
 * Starts the provider's consent check in the transparent_consent_activity_layout screen and keeps
 * back presses from closing the screen meanwhile.
 */
package fi.hs.android.consent

import com.fenravo.android.pass
import fi.hs.android.common.api.providers.ConsentListener
import fi.hs.android.common.api.providers.ConsentProvider

class CheckConsentActivity : ConsentActivity(R.layout.transparent_consent_activity_layout) {
    override fun launchConsents(consentProvider: ConsentProvider, consentListener: ConsentListener) =
            consentProvider.checkConsents(this, consentListener, false, true)

    /**
     * Does not call super, so the default back handling that would finish the activity is skipped.
     */
    override fun onBackPressed() = pass
}
