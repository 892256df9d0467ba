/*
 * Opens the provider's consent editor in the regular consent_activity_layout screen, passing the
 * shared listener and a fixed true flag.
 */
package fi.hs.android.consent

import fi.hs.android.common.api.providers.ConsentListener
import fi.hs.android.common.api.providers.ConsentProvider

class EditConsentActivity : ConsentActivity(R.layout.consent_activity_layout) {
    override fun launchConsents(consentProvider: ConsentProvider, consentListener: ConsentListener) =
            consentProvider.editConsents(this, consentListener, true)

}
