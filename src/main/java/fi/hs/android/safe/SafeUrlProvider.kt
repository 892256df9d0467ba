/*
 * Builds the web view URL for each SafeViewType from the current RemoteConfig and UrlUtils
 * endpoints. getSafeUrl picks an endpoint getter per type and passes it with placeholder params to
 * UrlUtils. Type-specific params from getParams are joined with config and redirect defaults.
 * Plain endpoint getters are wrapped so that every type goes through the same flavored path. Every
 * result, including a direct URL, then gets cookie consent added and is logged.
 */
package fi.hs.android.safe

import com.fenravo.android.extensions.logd
import fi.hs.android.common.api.auth.SafeUrlProvider
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.config.BackendFlavor
import fi.hs.android.common.api.config.Endpoints
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.network.pageParams
import fi.hs.android.common.api.network.pageParamsOfNotNull
import fi.hs.android.common.api.network.toFinalUrl
import info.ljungqvist.yaol.Observable
import mu.KotlinLogging

/**
 * Returns a stateless object; the config is read anew on every getSafeUrl call rather than
 * captured at creation.
 */
fun safeUrlProvider(remoteConfigComponent: Observable<RemoteConfig>, urlUtils: UrlUtils) = object : SafeUrlProvider {
    override fun getSafeUrl(viewType: SafeViewType): FinalUrl {
        // Read once so the endpoint and the auth flags in one call come from the same snapshot;
        // the nested DirectLogin lookup in getParams reads it again.
        val config = remoteConfigComponent.value
        val finalUrl = when (viewType) {
            is SafeViewType.Fue -> getFlavoredUrl(urlUtils, viewType, config, Endpoints::fueUrl)
            is SafeViewType.Paywall -> getUrl(urlUtils, viewType, config, Endpoints::paywallUrl)
            is SafeViewType.Subscribe -> getFlavoredUrl(urlUtils, viewType, config, Endpoints::subscribeUrl)
            is SafeViewType.Registration -> getUrl(urlUtils, viewType, config, Endpoints::registrationUrl)
            is SafeViewType.SocialLogin -> getUrl(urlUtils, viewType, config, Endpoints::socialLoginUrl)
            is SafeViewType.SoftPaywall -> getFlavoredUrl(urlUtils, viewType, config, Endpoints::softPaywallUrl)
            is SafeViewType.DirectLogin -> getUrl(urlUtils, viewType, config, Endpoints::directLoginUrl)
            is SafeViewType.DirectUrl -> viewType.url.toFinalUrl()
        }

        // Applied after the match, so DirectUrl values, which skip parameter building, still get
        // cookie consent.
        return urlUtils.addCookieConsent(finalUrl).logd(logger) { "Safe URL: $it" }
    }

    /**
     * Get an URL from [UrlUtils] using the correct parameters for the given [SafeViewType].
     */
    private fun getFlavoredUrl(
            utils: UrlUtils,
            type: SafeViewType,
            config: RemoteConfig,
            function: Endpoints.() -> (BackendFlavor) -> String
    ): FinalUrl {
        // A set union: pairs that are equal in both key and value collapse into one, but two
        // different values for the same placeholder both stay.
        val params = getParams(type) + defaultParams(config)
        return utils.getFlavoredUrl(params, function)
    }

    private fun getUrl(
            utils: UrlUtils,
            type: SafeViewType,
            config: RemoteConfig,
            rawUrlGetter: Endpoints.() -> String
    ): FinalUrl {
        // Wraps the plain getter as a function that ignores the BackendFlavor, so non-flavored
        // endpoints reuse getFlavoredUrl.
        return getFlavoredUrl(utils, type, config) { { rawUrlGetter(this) } }
    }

    // Paywall, Subscribe, Fue and SoftPaywall call getSafeUrl for DirectLogin. That ends because
    // DirectLogin falls to the else branch, so the embedded login URL already carries its own
    // defaults and cookie consent.
    private fun getParams(type: SafeViewType): Set<Pair<String, String>> = when (type) {
        is SafeViewType.Paywall -> pageParamsOfNotNull(
                "{paywallType}" to type.paywallType,
                "{articleId}" to type.articleId,
                "{facsimileProductTag}" to type.productTag,
                "{loginUrl}" to getSafeUrl(SafeViewType.DirectLogin).value
        )
        is SafeViewType.Subscribe, is SafeViewType.Fue, is SafeViewType.SoftPaywall -> pageParams(
                "{loginUrl}" to getSafeUrl(SafeViewType.DirectLogin).value
        )
        is SafeViewType.SocialLogin -> pageParams(
                "{socialLoginProvider}" to type.provider,
                "{externalSocialAccessToken}" to type.token
        )
        else -> pageParams()
    }

    // Added to every endpoint-based type: two auth flags from config plus two URLs resolved
    // through urlUtils on each call.
    private fun defaultParams(config: RemoteConfig): Set<Pair<String, String>> {
        return allowFacebookAuth(config) +
                allowGoogleAuth(config) +
                accessTokenParam() +
                loginDoneParam()
    }

    private fun allowFacebookAuth(config: RemoteConfig) = toPageParams(config.facebookAuthEnabled, "{allowFacebookAuth}")

    private fun allowGoogleAuth(config: RemoteConfig) = toPageParams(config.googleAuthEnabled, "{allowGoogleAuth}")

    // Resolved anew for every URL built, so it follows the current endpoints rather than a cached
    // value.
    private fun accessTokenParam(): Set<Pair<String, String>> = toPageParams(
            urlUtils.getUrl { accessTokenUriGetter }.value,
            "{accessTokenUri}"
    )

    private fun loginDoneParam(): Set<Pair<String, String>> = toPageParams(
            urlUtils.getUrl { loginDoneUriGetter }.value,
            "{redirectUri}"
    )
}

/**
 * Maps [value] to page params for the given [key].
 */
private fun toPageParams(value: Any, key: String) = pageParams(key to value)
