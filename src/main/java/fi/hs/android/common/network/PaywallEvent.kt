/*
 * JSON model of a paywall event: a required action and optional parameters.
 */
package fi.hs.android.common.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaywallEvent(
    val action: String,
    val parameters: PaywallEventParameters?,
) {
    companion object
}
