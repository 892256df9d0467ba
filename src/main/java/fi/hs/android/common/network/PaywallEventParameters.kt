/*
 * JSON model for paywall parameters; inApp defaults to true when omitted.
 */
package fi.hs.android.common.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaywallEventParameters(
    val link: String?,
    val inApp: Boolean? = true,
    val product: String?,
)
