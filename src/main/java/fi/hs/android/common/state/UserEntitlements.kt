package fi.hs.android.common.state

import android.content.Context
import com.fenravo.android.isNull
import com.fenravo.android.weakDelegate
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SubscribedFeature
import fi.hs.android.common.api.model.ArticleBase
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.siteBrand
import fi.fenravo.kit.sanomakit_analytics_base.events.UserInfoParameter
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

/**
 * Central store for user subscription information
 *
 * Relies on the user profile of [Safe] to get user subscriptions and article permissions
 * Use this class to check if a user can access specific features or articles
 */
@SuppressWarnings("TooManyFunctions")
class UserEntitlements private constructor(
    private val safe: Safe,
    private val settings: Settings,
    private val brand: String
) {
    val subscribedFeaturesObservable: Observable<Set<SubscribedFeature>> by weakDelegate {
        // A null profile maps to an empty set, so every feature check is false when there is no
        // profile.
        safe.userProfileObservable.map { it?.subscribedFeatures.orEmpty() }
    }

    val canAccessLibraryObservable: Observable<Boolean> by weakDelegate {
        canAccessObservable(SubscribedFeature.LIBRARY)
    }

    val canAccessWeeklyBookObservable: Observable<Boolean> by weakDelegate {
        canAccessObservable(SubscribedFeature.WEEKLY_BOOK)
    }

    private val canAccessEditionObservable: Observable<Boolean> by weakDelegate {
        canAccessObservable(SubscribedFeature.EDITION)
    }

    private val canAccessPremiumArticleObservable: Observable<Boolean> by weakDelegate {
        canAccessObservable(SubscribedFeature.PREMIUM_ARTICLE)
    }

    val subscribedFeatures: Set<SubscribedFeature>
        get() = safe.userProfile?.subscribedFeatures.orEmpty()

    /**
     * Reads the current profile once; use canAccessObservable to follow later changes.
     */
    fun canAccess(feature: SubscribedFeature): Boolean = subscribedFeatures.contains(feature)

    fun canAccessObservable(feature: SubscribedFeature): Observable<Boolean> =
        subscribedFeaturesObservable.map {
            it.contains(feature)
        }

    val canAccessLibrary: Boolean
        get() = canAccess(
            SubscribedFeature.LIBRARY
        )

    val canAccessEdition: Boolean
        get() = canAccess(
            SubscribedFeature.EDITION
        )

    val canAccessPremiumArticle: Boolean
        get() = canAccess(
            SubscribedFeature.PREMIUM_ARTICLE
        )

    /**
     * Returns true if this article contains a Hard Paywall
     *
     * @param articleBase
     * @return true if the user's article permissions do not include the paid type of 'articleBase'
     */
    @SuppressWarnings("ReturnCount")
    fun shouldShowHardPaywall(articleBase: ArticleBase): Boolean {
        // These checks come before the profile is read, so the paywall stays hidden for articles
        // with no paid type or when settings hide it.
        if (!articleBase.showPaywall) return false
        if (isNull(articleBase.paidType)) return false
        if (settings.hidePaywall) return false

        // Permissions are keyed by the site brand. A missing brand or profile gives an empty set,
        // so the paywall is shown.
        val userPermissions = safe
            .userProfile
            ?.articlePermissions
            ?.get(brand)
            .orEmpty()

        return !userPermissions.contains(articleBase.paidType)
    }

    /**
     * Same rules as shouldShowHardPaywall. showPaywall and paidType are read once here, so only
     * hidePaywall or profile changes cause a new value.
     */
    fun shouldShowHardPaywallObservable(articleBase: ArticleBase): Observable<Boolean> {
        return when {
            !articleBase.showPaywall -> immutableObservable(false)
            isNull(articleBase.paidType) -> immutableObservable(false)
            else -> settings.hidePaywallObservable.flatMap { hidePaywall ->
                when {
                    hidePaywall -> immutableObservable(false)
                    else ->
                        safe
                            .userProfileObservable
                            .map {
                                val userPermissions = it?.articlePermissions?.get(brand).orEmpty()
                                !userPermissions.contains(articleBase.paidType)
                            }
                }
            }
        }
    }

    /**
     * Brand is fixed at creation from the context, so one instance serves a single brand.
     */
    companion object {
        /**
         * Get an instance to new [UserEntitlements]
         *
         * N.B. create a single instance for your lifecycle! Do not create new instances everywhere
         *
         * @param safe [Safe] to inspect login state
         * @param settings [Settings] to check for settings that disable paywalls
         * @param context [Context] used to get the site brand
         */
        fun create(
            safe: Safe,
            settings: Settings,
            context: Context
        ) = UserEntitlements(
            safe = safe,
            settings = settings,
            brand = context.siteBrand
        )
    }

    /**
     * Get subscription info for analytics
     *
     * @return [UserInfoParameter] for analytics
     */
    val subscriptionInfo: UserInfoParameter get() =
        safe
            .userProfile
            ?.subscriptionDetails
            ?.legacyAdSubscriptionInfo
            ?.let {
                // The legacy value is used as an ordinal index, so reordering UserInfoParameter
                // changes the mapping. An out-of-range index falls back to NOT_LOGGED_IN.
                UserInfoParameter.values().getOrNull(it)
            } ?: UserInfoParameter.NOT_LOGGED_IN
}

/**
 * Sends the ordinal, so the third constant becomes "2". Reordering the enum changes the value
 * sent.
 */
fun UserInfoParameter.toNumberString(): String = this.ordinal.toString()
