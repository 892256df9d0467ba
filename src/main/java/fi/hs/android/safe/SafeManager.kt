/*
 * Builds the session manager and holds its shared helpers. createSafeManager backs
 * SafeManagerImpl's persisted state with preferences named "SAFE_MANAGER". The other helpers turn
 * an embedded token response into a refresher result and send login analytics.
 */
package fi.hs.android.safe

import android.content.Context
import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.LoginChannel
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.common.UserAgentInterceptor
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.safe.model.SessionTokenEmbeddedResponse
import fi.hs.android.safe.model.SessionTokenResponse
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory
import mu.KLogger
import mu.KotlinLogging

/**
 * File-level logger, used by SafeManagerImpl to report a failed login.
 */
val logger: KLogger = KotlinLogging.logger {}

fun createSafeManager(
    analytics: Analytics,
    internalSafe: InternalSafe,
    moshi: Moshi,
    urlUtils: UrlUtils,
    userAgentInterceptor: UserAgentInterceptor,
    context: Context
): SafeManager = ObservablePreferenceFactory.create(context, "SAFE_MANAGER")
    .let { preferenceFactory ->
        SafeManagerImpl(
            internalSafe = internalSafe,
            preferenceFactory = preferenceFactory,
            userAgentInterceptor = userAgentInterceptor,
            moshi = moshi,
            urlUtils = urlUtils,
            context = context,
            analytics = analytics
        )
    }

// The session token is treated as expired this long before its actual expiry.
val REFRESH_MARGIN: Duration = 10.seconds

/**
 * A missing token becomes an empty string. SafeManagerImpl's result handler treats an empty
 * session token together with an empty refresh token as a reason to start another refresh instead
 * of storing them.
 */
fun SessionTokenEmbeddedResponse.toSessionTokenRefresherResult(): SessionTokenRefresher.Result = SessionTokenRefresher.Result.Ok(
    SessionTokenResponse(refreshToken = refreshToken.orEmpty(), sessionToken = sessionToken.orEmpty())
)

fun sendLoginAnalyticsEvent(
    analytics: Analytics,
    action: String,
    channel: LoginChannel
) {
    // No event is sent for UNKNOWN, for example on a logout when no login channel was ever
    // recorded.
    if (channel != LoginChannel.UNKNOWN) {
        analytics.sendEvent("login", action, channel.key)
    }
}
