package fi.hs.android.safe.model

import com.squareup.moshi.JsonClass

/**
 * Both tokens default to null, so a response missing either one still parses.
 */
@JsonClass(generateAdapter = true)
data class FinalizedSubscriptionResponse(override val refreshToken: String? = null, override val sessionToken: String? = null) : SessionTokenEmbeddedResponse
