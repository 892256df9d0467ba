/*
 * Keeps Firebase user properties in step with the user's account, login, location and consent
 * state. The init block runs first and sets one-off properties: the device id when it can be read,
 * the custom version name, the user agent and a fixed marketingConsent value. The subscriptions
 * field is initialised after init. It maps each observable through userProperty, which sends
 * Booleans as "1" or "0" and other values as strings via setUserPropertySafe.
 */
package fi.hs.android.analytics

import android.annotation.SuppressLint
import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics
import com.fenravo.android.isNotNull

import fi.hs.android.common.api.analytics.KruxSegments
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.network.getDefaultUserAgent

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription

/**
 * Reading ANDROID_ID triggers the HardwareIds lint check, which this annotation suppresses.
 */
@SuppressLint("HardwareIds")
internal class FirebaseUserPropertyUpdater(
    consentProvider: ConsentProvider,
    kruxSegments: KruxSegments,
    safe: Safe,
    settings: Settings,
    context: Context,
    private val firebaseAnalytics: FirebaseAnalytics,
) {

    init {
        // If the read throws or returns null, user_mobID is simply not set.
        runCatching {
            android.provider.Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID)
        }.getOrNull()
            ?.let { firebaseAnalytics.setUserPropertySafe("user_mobID", it) }
        firebaseAnalytics.setUserPropertySafe("customAppVersionName", context.getCustomAppVersionName())
        firebaseAnalytics.setUserPropertySafe("user_deviceModel", context.getDefaultUserAgent())
        firebaseAnalytics.setUserPropertySafe("marketingConsent", "deprecated")
    }

    /**
     * The kruxSegments entry is null when that observable is absent, and listOfNotNull drops it;
     * otherwise it reports the segment count. user_saIdExists is "1" only when a profile with a
     * non-null adId exists.
     */
    private val subscriptions = listOfNotNull(
        userProperty(safe.userProfileObservable.map { it?.hashedAccountId }, "user_fenravoAccountID"),
        userProperty(safe.isLoggedInObservable, "user_isLoggedIn"),
        userProperty(settings.isLocationEnabledObservable, "user_locationConsent"),
        userProperty(consentProvider.spadObservable, "cookieConsent_spad"),
        userProperty(consentProvider.spamObservable, "cookieConsent_spam"),
        userProperty(consentProvider.spcxObservable, "cookieConsent_spcx"),
        userProperty(consentProvider.spmaObservable, "cookieConsent_spma"),
        userProperty(consentProvider.sppdObservable, "cookieConsent_sppd"),
        kruxSegments.observable?.map { it?.size }?.let { userProperty(it, "user_kruxSegmentCount") },
        userProperty(safe.userProfileObservable.map { (it?.adId).isNotNull() }, "user_saIdExists")
    )

    // Booleans are sent as "1"/"0", everything else as its string form
    private fun userProperty(observable: Observable<out Any?>, key: String): Subscription {
        // A null value stays null after mapping, so the property is set with null.
        return observable
            .map { value ->
                when (value) {
                    is Boolean -> if (value) "1" else "0"
                    else -> value?.toString()
                }
            }
            .runAndOnChange { value ->
                firebaseAnalytics.setUserPropertySafe(key, value)
            }
    }
}
