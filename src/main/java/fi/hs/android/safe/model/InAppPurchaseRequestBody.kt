/*
 * Holds a receipt and a brand, both required non-null strings.
 */
package fi.hs.android.safe.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InAppPurchaseRequestBody(
    val receipt: String, val brand: String
)
