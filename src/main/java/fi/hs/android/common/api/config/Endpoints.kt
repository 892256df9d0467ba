/*
 * Maps named backend endpoints to Android string resources, grouped into nested holder classes for
 * each backend area. Endpoints offers three delegate factories. Each holder class builds private
 * delegates from them and exposes them as read-only properties, so reading a property such as
 * boa.article looks up its string resource through the holder's own context. stringOpt can gate a
 * value behind a predicate on that context, and stringByFlavor yields a function that picks one of
 * four resources by BackendFlavor. The holder instances are created once when Endpoints is
 * constructed and share its context unless another one is passed in.
 */
package fi.hs.android.common.api.config

import android.content.Context
import androidx.annotation.StringRes
import com.fenravo.android.readOnlyProperty
import fi.hs.android.common.api.R
import kotlin.properties.ReadOnlyProperty

/**
 * The context given here is only the default for the holders; string lookups use whichever context
 * the holder carries.
 */
class Endpoints(val context: Context) {

    /** Resolves to null when [isEnabled] is false for the holder's context. */
    fun stringOpt(
        @StringRes id: Int,
        isEnabled: (Context) -> Boolean = { true }
    ): ReadOnlyProperty<ContextHolder, String?> = readOnlyProperty { holder: ContextHolder ->
        if (isEnabled(holder.context)) holder.context.getString(id) else null
    }

    /**
     * Unlike stringOpt there is no gate, and the property type is non-null String; the id is
     * resolved against holder.context rather than Endpoints.context.
     */
    fun string(@StringRes id: Int): ReadOnlyProperty<ContextHolder, String> =
        readOnlyProperty { holder: ContextHolder -> holder.context.getString(id) }

    /**
     * The delegate's value is itself a function, so a property built here is read and then called
     * with a flavor. For example, subscribe(BackendFlavor.QA) resolves the qa id passed in,
     * endpoint_safe_subscribe_qa. The string is looked up when that function is called, not when
     * the property is read.
     */
    fun stringByFlavor(
        @StringRes dev: Int,
        @StringRes test: Int,
        @StringRes qa: Int,
        @StringRes prod: Int
    ): ReadOnlyProperty<ContextHolder, (BackendFlavor) -> String> = readOnlyProperty { holder: ContextHolder ->
        { flavor: BackendFlavor ->
            holder.context.getString(
                when (flavor) {
                    // The when has no else branch, so as an expression it must list every
                    // BackendFlavor value for this to compile.
                    BackendFlavor.DEV -> dev
                    BackendFlavor.TEST -> test
                    BackendFlavor.QA -> qa
                    BackendFlavor.PROD -> prod
                }
            )
        }
    }

    /**
     * The delegate factories read the context from the holder that owns the property, so every
     * class whose properties use them implements this.
     */
    interface ContextHolder {
        val context: Context
    }

    /**
     * The default argument reuses the outer context. Passing another context makes every property
     * of this instance resolve its strings from that context instead.
     */
    inner class Boa(override val context: Context = this@Endpoints.context) : ContextHolder {
        /**
         * These two resolve to null whenever isArticleSavingEnabled is false for the holder's
         * context, so callers get null instead of a URL in that case.
         */
        private val saveArticleDelegate = stringOpt(R.string.endpoint_boa_save_article) { it.isArticleSavingEnabled }
        private val savedArticleIdsDelegate = stringOpt(R.string.endpoint_boa_saved_article_ids) { it.isArticleSavingEnabled }

        /**
         * Built with the default predicate, so these are nullable in type but always resolve to a
         * string.
         */
        private val followTagDelegate = stringOpt(R.string.endpoint_boa_follow_tag)
        private val articleDelegate = string(R.string.endpoint_boa_article)
        private val commentsDelegate = string(R.string.endpoint_boa_comments)
        private val personalIntroDelegate = stringOpt(R.string.endpoint_boa_personal_intro)
        private val tagFeedDelegate = stringOpt(R.string.endpoint_boa_tag_feed)
        private val userTagsDelegate = stringOpt(R.string.endpoint_boa_user_tags)
        private val userTagIdsDelegate = stringOpt(R.string.endpoint_boa_user_tag_ids)
        private val searchAutocompleteSuggestionsDelegate = string(R.string.endpoint_boa_search_autocomplete_suggestions)
        private val searchDelegate = string(R.string.endpoint_boa_search)
        private val suggestedTagsDelegate = stringOpt(R.string.endpoint_boa_suggested_tags)
        private val papersDelegate = string(R.string.endpoint_boa_papers)
        private val archiveDelegate = string(R.string.endpoint_boa_archive)
        private val archiveAvailabilityDelegate = string(R.string.endpoint_boa_archive_availability)
        private val editionDelegate = string(R.string.endpoint_boa_edition)

        /**
         * The delegate fields must stay declared above these properties. Kotlin initialises
         * members in declaration order, and a by clause that read a delegate not yet assigned
         * would store null and fail on first access.
         */
        val saveArticle by saveArticleDelegate
        val savedArticleIds by savedArticleIdsDelegate
        val followTag by followTagDelegate
        val article by articleDelegate
        val comments by commentsDelegate
        val personalIntro by personalIntroDelegate
        val tagFeed by tagFeedDelegate
        val userTags by userTagsDelegate
        val userTagIds by userTagIdsDelegate
        val searchAutocompleteSuggestions by searchAutocompleteSuggestionsDelegate
        val search by searchDelegate
        val suggestedTags by suggestedTagsDelegate
        val papers by papersDelegate
        val archive by archiveDelegate
        val archiveAvailability by archiveAvailabilityDelegate
        val edition by editionDelegate
        /**
         * Alias that reads through the same delegate as tagFeed, so both give the same value, null
         * included.
         */
        val tag get() = tagFeed
        /**
         * Alias of searchAutocompleteSuggestions, resolving the same resource.
         */
        val searchAutocomplete get() = searchAutocompleteSuggestions

        /**
         * Being inner to Boa, this class defaults to the Boa instance's context, which may differ
         * from Endpoints.context.
         */
        inner class Library(override val context: Context = this@Boa.context) : ContextHolder {
            private val favouritesDelegate = string(R.string.endpoint_boa_library_favourites)
            private val saveFavouriteDelegate = string(R.string.endpoint_boa_library_save_favourite)
            private val weeklyBookDelegate = string(R.string.endpoint_boa_library_weekly_book)
            private val saveWeeklyBookDelegate = string(R.string.endpoint_boa_library_save_weekly_book)

            val favourites by favouritesDelegate
            val saveFavourite by saveFavouriteDelegate
            val weeklyBook by weeklyBookDelegate
            val saveWeeklyBook by saveWeeklyBookDelegate
        }

        /**
         * Created during Boa's initialisation with Boa's context, after the delegates above are
         * assigned.
         */
        val library = Library()
    }

    inner class Safe(override val context: Context = this@Endpoints.context) : ContextHolder {
        private val loginDelegate = string(R.string.endpoint_safe_start_login)
        private val registrationDelegate = string(R.string.endpoint_safe_registration)
        private val sessionTokenDelegate = string(R.string.endpoint_safe_session_token)
        private val attachInAppSubscriptionToAnonymousDelegate = string(R.string.endpoint_safe_attach_subscription_user_anonymous)
        private val attachInAppSubscriptionToFenravoDelegate = string(R.string.endpoint_safe_attach_subscription_user_fenravo)
        private val finalizeInAppSubscriptionPurchaseToAnonymousDelegate = string(R.string.endpoint_safe_attach_subscription_user_anonymous)
        private val finalizeInAppSubscriptionPurchaseToFenravoDelegate = string(R.string.endpoint_safe_finalize_subscription_user_fenravo)
        private val socialLoginDelegate = string(R.string.endpoint_safe_social_login)
        /**
         * These three are function-valued: read the property, then call it with a BackendFlavor to
         * get the string for that flavor.
         */
        private val subscribeDelegate = stringByFlavor(R.string.endpoint_safe_subscribe_dev, R.string.endpoint_safe_subscribe_test, R.string.endpoint_safe_subscribe_qa, R.string.endpoint_safe_subscribe_prod)
        private val fueDelegate = stringByFlavor(R.string.endpoint_safe_fue_dev, R.string.endpoint_safe_fue_test, R.string.endpoint_safe_fue_qa, R.string.endpoint_safe_fue_prod)
        private val softPaywallDelegate = stringByFlavor(R.string.endpoint_safe_soft_paywall_dev, R.string.endpoint_safe_soft_paywall_test, R.string.endpoint_safe_soft_paywall_qa, R.string.endpoint_safe_soft_paywall_prod)
        private val paywallDelegate = string(R.string.endpoint_safe_paywall)
        private val logoutDelegate = string(R.string.endpoint_safe_log_out)
        private val richieDelegate = string(R.string.endpoint_safe_richie)

        val login by loginDelegate
        val registration by registrationDelegate
        val sessionToken by sessionTokenDelegate
        val attachInAppSubscriptionToAnonymous by attachInAppSubscriptionToAnonymousDelegate
        val attachInAppSubscriptionToFenravo by attachInAppSubscriptionToFenravoDelegate
        val finalizeInAppSubscriptionPurchaseToAnonymous by finalizeInAppSubscriptionPurchaseToAnonymousDelegate
        val finalizeInAppSubscriptionPurchaseToFenravo by finalizeInAppSubscriptionPurchaseToFenravoDelegate
        val socialLogin by socialLoginDelegate
        val subscribe by subscribeDelegate
        val fue by fueDelegate
        val softPaywall by softPaywallDelegate
        val paywall by paywallDelegate
        val logout by logoutDelegate
        val richie by richieDelegate

        /**
         * Resolved through the Safe instance's context by default, like the other nested holders.
         */
        inner class ResponseMatchers(override val context: Context = this@Safe.context) : ContextHolder {
            private val tokenQueryParameterDelegate = string(R.string.endpoint_safe_response_matcher_token_query_parameter)
            private val loginSuccessPathSegmentDelegate = string(R.string.endpoint_safe_response_matcher_login_success_path_segment)

            val tokenQueryParameter by tokenQueryParameterDelegate
            val loginSuccessPathSegment by loginSuccessPathSegmentDelegate
        }

        /**
         * responseMatchers and parameters are each built once for each Safe instance and share its
         * context.
         */
        val responseMatchers = ResponseMatchers()

        inner class Parameters(override val context: Context = this@Safe.context) : ContextHolder {

            private val accessTokenDelegate = string(R.string.endpoint_safe_param_access_token)
            private val loginDoneDelegate = string(R.string.endpoint_safe_param_login_done)

            val accessToken by accessTokenDelegate
            val loginDone by loginDoneDelegate
        }

        val parameters = Parameters()
    }

    /**
     * None of these strings is gated, so every property here is a non-null String.
     */
    inner class UserAnalytics(override val context: Context = this@Endpoints.context) : ContextHolder {
        private val impressionsDelegate = string(R.string.endpoint_ua_impressions)
        private val pageviewDelegate = string(R.string.endpoint_ua_pageview)
        private val articleDelegate = string(R.string.endpoint_ua_article)

        val impressions by impressionsDelegate
        val pageview by pageviewDelegate
        val article by articleDelegate
    }

    inner class Weather(override val context: Context = this@Endpoints.context) : ContextHolder {
        private val forecastDelegate = string(R.string.endpoint_weather_forecast)
        private val todayDelegate = string(R.string.endpoint_weather_today)
        private val citiesDelegate = string(R.string.endpoint_weather_cities)

        val forecast by forecastDelegate
        val today by todayDelegate
        val cities by citiesDelegate
        /**
         * Alias of cities, resolving the same resource.
         */
        val city get() = cities
    }

    inner class StockTickers(override val context: Context = this@Endpoints.context) : ContextHolder {
        private val symbolDelegate = string(R.string.endpoint_stock_ticker_symbol)

        private val symbol by symbolDelegate
    }

    /**
     * Each group is built once when Endpoints is constructed, using the context passed to the
     * constructor, which is already assigned at this point.
     */
    val boa = Boa()
    val safe = Safe()
    val userAnalytics = UserAnalytics()
    val weather = Weather()
    private val stockTickers = StockTickers()

    /**
     * The custom getter forwards to safe.richie on every read, so it returns whatever that
     * delegate yields.
     */
    val richieTokenUrl: String get() = safe.richie
}
