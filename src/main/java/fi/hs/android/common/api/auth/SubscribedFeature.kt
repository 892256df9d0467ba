/*
 * Subscription features, each paired with a fixed camel-case string key.
 */
package fi.hs.android.common.api.auth

enum class SubscribedFeature(val key: String) {
	LIBRARY("library"),
	WEEKLY_BOOK("weeklyBook"),
	EDITION("edition"),
	PREMIUM_ARTICLE("premiumArticle")
}
