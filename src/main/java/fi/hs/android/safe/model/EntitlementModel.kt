package fi.hs.android.safe.model

import com.squareup.moshi.JsonClass

/**
 * One entitlement of the user profile, such as key "digi" with value "full".
 */
@JsonClass(generateAdapter = true)
data class EntitlementModel(
    val key: String,
    val value: String
)
