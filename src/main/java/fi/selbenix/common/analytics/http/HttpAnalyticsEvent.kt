/*
 * Describes one HTTP request to send for an analytics event, filled by Gson from config: method,
 * url, headers, three possible body forms and an optional consent key. getOutputMode picks which
 * body form applies.
 */
package fi.selbenix.common.analytics.http

import com.google.gson.annotations.SerializedName

class HttpAnalyticsEvent {
    var method: String? = null
    var url: String? = null
    var headers: HashMap<String?, String>? = null

    @SerializedName("body_json")
    var bodyJson: String? = null
    var body: String? = null

    @SerializedName("body_parameters")
    var bodyParameters: HashMap<String?, String>? = null

    @SerializedName("required_privacy_policy_consent_key")
    var requiredPrivacyPolicyConsentKey: String? = null

    /**
     * Checks body first, so when both body and body_json are set the result is TEXT; when none of
     * the three is set, it also falls back to TEXT.
     */
    fun getOutputMode(): OutputMode {
        return if (body != null)
            OutputMode.TEXT
        else if (bodyJson != null)
            OutputMode.JSON
        else if (bodyParameters != null)
            OutputMode.FORM
        else
            OutputMode.TEXT
    }

    override fun toString(): String {
        return "HttpAnalyticsEvent{" +
                "bodyParameters=" + bodyParameters +
                ", method='" + method + '\'' +
                ", url='" + url + '\'' +
                ", headers=" + headers +
                '}'
    }

     enum class OutputMode {
        TEXT,
        JSON,
        FORM
    }
}
