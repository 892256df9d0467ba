package fi.selbenix.common.analytics.http

import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface

/** A template parameter whose value the SDK fills in from the user's state before an event is sent. */
interface BoundParameter {
    fun injectIntoContext(context: MutableMap<String, Any>, privacyPolicyConsent: PrivacyPolicyConsentInterface)
}
