/*
 * Pairs a required jwtToken string with its SessionTokenPayload.
 */
package fi.hs.android.safe.model

data class SessionToken(val jwtToken: String, val payload: SessionTokenPayload)
