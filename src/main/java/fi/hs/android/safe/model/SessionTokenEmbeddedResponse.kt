package fi.hs.android.safe.model

/**
 * A Safe subscription response that carries a new token pair, stored like a token refresh.
 */
interface SessionTokenEmbeddedResponse : InAppSubscriptionResponse {
    val refreshToken: String?
    val sessionToken: String?
}
