/*
 * Moshi model pairing a refresh token with a session token.
 */
package fi.hs.android.safe.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SessionTokenResponse(
        val refreshToken: String,
        val sessionToken: String
)
