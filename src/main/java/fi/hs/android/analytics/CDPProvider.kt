/*
 * Creates the CDP provider and reads two analytics values. cdpProvider forwards its arguments
 * positionally to CdpProviderImpl, in a different order from its own parameter list. getPageName
 * and getGdprApplies stand alone and catch exceptions from their first attempt.
 */
package fi.hs.android.analytics

import android.app.Application
import android.content.SharedPreferences
import android.net.Uri
import fi.hs.android.common.api.GlimrHelper
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.providers.CDPProvider
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.api.settings.Settings
import info.ljungqvist.yaol.Observable
import mu.KLogger
import mu.KotlinLogging

fun cdpProvider(
    application: Application,
    buildConfigProvider: BuildConfigProvider,
    consentProvider: ConsentProvider,
    glimrHelper: GlimrHelper,
    remoteConfigComponent: Observable<out RemoteConfig>,
    safe: Safe,
    settings: Settings,
    analyticsSwitch: AnalyticsSwitch
): CDPProvider {
    return CdpProviderImpl(
        remoteConfigComponent,
        application,
        analyticsSwitch,
        buildConfigProvider,
        glimrHelper,
        settings,
        safe,
        consentProvider
    )
}

/**
 * Null when fullUrl is null or has no path; a parse failure is logged and also gives null.
 */
fun getPageName(metadata: AnalyticsMetadata) = try {
    metadata.fullUrl?.let { Uri.parse(it) }?.path
} catch (e: Exception) {
    logger.error(e) { "Could not parse ${metadata.fullUrl}" }
    null
}

// The flag may be stored either as a boolean or as an int
fun getGdprApplies(preferences: SharedPreferences): Boolean = try {
    preferences.getBoolean("IABTCF_gdprApplies", true)
} catch (e: Exception) {
    // getBoolean throws when the flag was stored as an int; the int read then counts only 1 as
    // applying.
    preferences.getInt("IABTCF_gdprApplies", 1) == 1
}
