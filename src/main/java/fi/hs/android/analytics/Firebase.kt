/*
 * Builds the FirebaseUserProperties object that sends device and build details to Firebase
 * Analytics. The static pairs (app version, build type, device type, manufacturer, model, SDK
 * level, brand) are computed once, when the factory runs. backendType is read from settings on
 * every call, so persist and get both reflect the current backend flavor. The factory also turns
 * on analytics collection for every build type except release.
 */
package fi.hs.android.analytics

import android.content.Context
import android.os.Build

import com.google.firebase.analytics.FirebaseAnalytics
import com.fenravo.android.extensions.getAppVersionName
import com.fenravo.android.orThrowIfDebug

import fi.hs.android.common.api.analytics.FirebaseUserProperties
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.DeviceType
import fi.hs.android.common.getDeviceType

import mu.KotlinLogging

fun firebaseUserProperties(
    context: Context,
    settings: Settings,
    firebaseAnalytics: FirebaseAnalytics,
    buildConfigProvider: BuildConfigProvider
): FirebaseUserProperties {
    val staticUserProperties = listOf(
        "appVersion" to appVersion(context),
        "buildType" to buildConfigProvider.buildType.toString(),
        "deviceType" to deviceType(context),
        "manufacturer" to (Build.MANUFACTURER ?: ""),
        "model" to (Build.MODEL ?: ""),
        "platformVersion" to Build.VERSION.SDK_INT.toString(),
        "brand" to context.getString(R.string.brand_short_identifier)
    )

    // Collect analytics if it's not a Release-buildType
    if (buildConfigProvider.buildType != BuildConfigProvider.BuildType.RELEASE) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
    }

    return object : FirebaseUserProperties {

        /**
         * Evaluated on each call, with backendType first and then the static pairs; a null
         * backendFlavor yields "not available".
         */
        private fun getProperties() = listOf("backendType" to (settings.backendFlavor?.key ?: "not available")) + staticUserProperties

        override fun persist() {
            // A key longer than 24 characters is passed to orThrowIfDebug with a length message;
            // each pair is then set through setUserPropertySafe and logged at debug level.
            getProperties().forEach { (key, value) ->
                key
                    .takeIf { it.length <= 24 }
                    .orThrowIfDebug("Firebase analytics user property key '$key' must be at most 24 characters long") {
                        key
                    }
                    .also {
                        firebaseAnalytics.setUserPropertySafe(key, value)
                    }.also {
                        logger.debug { "Firebase user property [$key] = $value" }
                    }
            }
        }

        override fun get(): Map<String, String> {
            return getProperties().toMap()
        }
    }
}

/**
 * Turns a version name into a digits-only code. The part before the first dash is split on dots
 * and non-numeric pieces are dropped. Every piece after the first is zero-padded to two digits.
 * Example: "3.12.5-beta" gives 3, 12 and 5, which become "3", "12" and "05", joined as "31205".
 */
private fun appVersion(context: Context): String {
    return context.getAppVersionName()
        .split("-")
        .firstOrNull()
        ?.split(".")
        ?.mapNotNull { it.toIntOrNull() }
        ?.mapIndexed { index, part ->
            if (index == 0) part.toString() else String.format("%02d", part)
        }
        ?.joinToString(separator = "") ?: ""
}

/**
 * Maps the device type to the lowercase label stored under deviceType.
 */
fun deviceType(context: Context): String {
    return when (context.getDeviceType()) {
        DeviceType.PHONE -> "phone"
        DeviceType.TABLET -> "tablet"
    }
}
