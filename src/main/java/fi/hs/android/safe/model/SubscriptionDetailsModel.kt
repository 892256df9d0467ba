/*
 * Moshi model implementing SubscriptionDetails, where the three subscriber flags may be null but
 * legacyAdSubscriptionInfo is a required integer.
 */
package fi.hs.android.safe.model

import com.squareup.moshi.JsonClass

import fi.hs.android.common.api.auth.SubscriptionDetails

@JsonClass(generateAdapter = true)
data class SubscriptionDetailsModel(
    override val legacyAdSubscriptionInfo: Int,
    override val isSubscriber: Boolean?,
    override val isPremiumSubscriber: Boolean?,
    override val isMiniSubscriber: Boolean?
) : SubscriptionDetails
