/*
 * Builds a bound parameter from config that writes one of two preset JSON values into a context
 * map, chosen by whether the user has consented to a given privacy-policy key. fromConfig reads
 * the config object, and each injectIntoContext call overwrites the entry under the parameter
 * name.
 */
package fi.selbenix.common.analytics.http

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface

class BoundParameterConsent(
    val name: String,
    val consentKey: String,
    val valueIfConsent: JsonElement,
    val valueIfNoConsent: JsonElement
) : BoundParameter {
    companion object {
        /**
         * Returns null when parameter, value, consent_key or either branch is absent; a present
         * field of the wrong JSON kind makes Gson throw instead.
         */
        fun fromConfig(jsonObject: JsonObject): BoundParameterConsent? {
            val name = jsonObject.get("parameter")?.asString ?: return null
            val value = jsonObject.get("value")?.asJsonObject ?: return null
            val consentKey = value.get("consent_key")?.asString ?: return null
            val valueIfConsent = value.get("if_consent_given") ?: return null
            val valueIfNoConsent = value.get("if_consent_not_given") ?: return null
            return BoundParameterConsent(name, consentKey, valueIfConsent, valueIfNoConsent)
        }
    }

    override fun injectIntoContext(
        context: MutableMap<String, Any>,
        privacyPolicyConsent: PrivacyPolicyConsentInterface
    ) {
        if (privacyPolicyConsent.hasPrivacyConsentForKey(consentKey)) {
            context[name] = valueIfConsent
        } else {
            context[name] = valueIfNoConsent
        }
    }
}
