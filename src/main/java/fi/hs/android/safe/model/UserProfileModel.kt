package fi.hs.android.safe.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.auth.SubscribedFeature
import fi.hs.android.common.api.auth.UserProfile

/**
 * The userProfile of a Safe session token. Every field may be missing; subscribed features come as
 * an object keyed by [SubscribedFeature.key] and count only while active.
 */
@JsonClass(generateAdapter = true)
data class UserProfileModel(
    override val userName: String? = null,
    override val accountIdEncoded: String? = null,
    override val odcOptIn: Boolean? = null,
    @Json(name = "subscribedFeatures") val subscribedFeatureModels: Map<String, SubscribedFeatureModel>? = null,
    override val articlePermissions: Map<String, Set<String>>? = null,
    override val subscriptionDetails: SubscriptionDetailsModel? = null,
    val entitlements: List<EntitlementModel>? = null,
    override val adId: String? = null,
    override val hashedAccountId: String? = null
) : UserProfile {

    override val subscribedFeatures: Set<SubscribedFeature>?
        get() = subscribedFeatureModels?.let { models ->
            SubscribedFeature.values().filter { models[it.key]?.active == true }.toSet()
        }
}

/**
 * The entitlements of a Safe user profile (null when the profile lists none or comes from elsewhere).
 */
val UserProfile.entitlements: List<EntitlementModel>?
    get() = (this as? UserProfileModel)?.entitlements
