/*
 * Holds Gson-filled analytics config: events keyed by name, bound parameters, and entries that map
 * privacy-policy consent keys to attribute lists, with lookups that yield empty lists when a key
 * or field is unset.
 */
package fi.selbenix.common.analytics.http

import com.google.gson.annotations.SerializedName

class HttpAnalyticsConfiguration {
    var events: HashMap<String, Array<HttpAnalyticsEvent>>? = null

    @SerializedName("attributes_requiring_privacy_policy_consent_keys")
    var attributesRequiringPrivacyPolicyConsentKeys: Array<ConsentKeyAttributes>? = null

    @SerializedName("bound_parameters")
    var boundParameters: Array<BoundParameter>? = null

    val consentKeys: List<String>
        get() =
            attributesRequiringPrivacyPolicyConsentKeys
                ?.map { it.key }
                .orEmpty()

    /**
     * This map is rebuilt on each access; if two entries share a key, the later one wins.
     */
    private val consentKeysMap
        get() = attributesRequiringPrivacyPolicyConsentKeys
            ?.associate { it.key to it.attributes }
            .orEmpty()

    fun attributesForConsentKey(key: String): List<String> {
        return consentKeysMap[key].orEmpty()
    }
}
