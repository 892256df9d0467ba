package fi.hs.android.common.api.auth

/**
 * The logged-in (or anonymous) user as the login service describes them.
 */
interface UserProfile {
    /** Null or empty for an anonymous user. */
    val userName: String?
    val accountIdEncoded: String?
    val odcOptIn: Boolean?
    val subscribedFeatures: Set<SubscribedFeature>?
    /** Paid types the user may read, by site brand. */
    val articlePermissions: Map<String, Set<String>>?
    val subscriptionDetails: SubscriptionDetails?
    /** The login service's advertising id of the account; null when anonymous. */
    val adId: String?
    /** The account id as a hash, for analytics that must not see the plain id. */
    val hashedAccountId: String?
}
