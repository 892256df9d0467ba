package fi.hs.android.common.api.auth

interface SubscriptionDetails {
    /** Index of the analytics user info value. */
    val legacyAdSubscriptionInfo: Int
    val isSubscriber: Boolean?
    val isPremiumSubscriber: Boolean?
    val isMiniSubscriber: Boolean?
}
