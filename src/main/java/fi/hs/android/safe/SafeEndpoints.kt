package fi.hs.android.safe

import fi.hs.android.common.api.config.BackendFlavor
import fi.hs.android.common.api.config.Endpoints

/**
 * The Safe endpoints as the Safe classes read them from [Endpoints].
 */
val Endpoints.fueUrl: (BackendFlavor) -> String get() = safe.fue
val Endpoints.paywallUrl: String get() = safe.paywall
val Endpoints.subscribeUrl: (BackendFlavor) -> String get() = safe.subscribe
val Endpoints.registrationUrl: String get() = safe.registration
val Endpoints.socialLoginUrl: String get() = safe.socialLogin
val Endpoints.softPaywallUrl: (BackendFlavor) -> String get() = safe.softPaywall
val Endpoints.directLoginUrl: String get() = safe.login
val Endpoints.accessTokenUriGetter: String get() = safe.parameters.accessToken
val Endpoints.loginDoneUriGetter: String get() = safe.parameters.loginDone

/** Exchanges the refresh token (header x-sndp-refresh) for a new token pair. */
val Endpoints.refreshUrl: String get() = safe.sessionToken

/** Tells Safe to forget the refresh token (header x-sndp-refresh). */
val Endpoints.discardUrl: String get() = safe.logout

/**
 * A logged-in user's subscription is attached to the account, otherwise to an anonymous user.
 */
internal fun attachSubscriptionEndpoint(isLoggedIn: Boolean): Endpoints.() -> String = {
    if (isLoggedIn) safe.attachInAppSubscriptionToFenravo else safe.attachInAppSubscriptionToAnonymous
}

internal fun finalizeSubscriptionEndpoint(isLoggedIn: Boolean): Endpoints.() -> String = {
    if (isLoggedIn) safe.finalizeInAppSubscriptionPurchaseToFenravo else safe.finalizeInAppSubscriptionPurchaseToAnonymous
}

internal fun attachSubscriptionLog() = "In-app subscription attached"

internal fun finalizeSubscriptionLog() = "In-app subscription purchase finalized"
