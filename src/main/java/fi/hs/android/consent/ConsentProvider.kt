/*
 * Builds the ConsentProvider: the public factory opens a preference store named "consent" from the
 * given Context and passes it, with the other dependencies, to a private overload that constructs
 * ConsentProviderImpl. The two resource helpers read the consent property id and name from an
 * Activity's resources, and the consent library builder uses them each time it is created.
 */
package fi.hs.android.consent

import android.app.Activity
import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.api.settings.Settings

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory

import mu.KotlinLogging

/**
 * Package-wide logger that the consent implementation writes its debug and error messages through.
 */
internal val logger = KotlinLogging.logger {}

fun consentProvider(
    analytics: Analytics,
    buildConfigProvider: BuildConfigProvider,
    firebaseAnalytics: FirebaseAnalytics,
    remoteConfigComponent: Observable<RemoteConfig>,
    settings: Settings,
    context: Context,
): ConsentProvider {
    val factory = ObservablePreferenceFactory.create(
        context,
        "consent"
    )
    return consentProvider(
        analytics, buildConfigProvider, firebaseAnalytics,
        remoteConfigComponent, settings, factory
    )
}

/**
 * Takes a ready preference factory instead of a Context, so only the public overload touches the
 * Context; returns the concrete implementation type.
 */
private fun consentProvider(
    analytics: Analytics,
    buildConfigProvider: BuildConfigProvider,
    firebaseAnalytics: FirebaseAnalytics,
    remoteConfigComponent: Observable<RemoteConfig>,
    settings: Settings,
    factory: ObservablePreferenceFactory
): ConsentProviderImpl {
    return ConsentProviderImpl(
        factory,
        settings,
        remoteConfigComponent,
        buildConfigProvider,
        firebaseAnalytics,
        analytics
    )
}

/**
 * Both helpers read from the given Activity's resources on each call rather than caching the
 * values.
 */
internal fun getConsentPropertyId(activity: Activity) =
    activity.resources.getInteger(R.integer.consent_property_id)

internal fun getConsentPropertyName(activity: Activity) =
    activity.resources.getString(R.string.consent_property_name)
