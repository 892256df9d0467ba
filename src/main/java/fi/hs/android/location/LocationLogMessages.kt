package fi.hs.android.location

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.location.NamedLocation
import mu.KotlinLogging

internal val logger = KotlinLogging.logger {}

// The log lines of LocationProviderImpl, each a message supplier for the logger.

internal class NearestCityChangedMessage(private val city: String) : () -> Any? {
    override fun invoke(): Any? = "nearest city changed: $city"
}

internal class DistanceErrorMessage(private val city: NamedLocation) : () -> Any? {
    override fun invoke(): Any? = "failed to compute the distance to ${city.name}"
}

internal object LocationDisabledWarning : () -> Any? {
    override fun invoke(): Any? = "location is disabled, using the default location"
}

internal object StartDebugMessage : () -> Any? {
    override fun invoke(): Any? = "start"
}

internal object NoPlayServicesWarning : () -> Any? {
    override fun invoke(): Any? = "Google Play services not available, using the default location"
}

internal object NoPermissionWarning : () -> Any? {
    override fun invoke(): Any? = "no location permission, using the default location"
}

internal object StartingUpdatesDebugMessage : () -> Any? {
    override fun invoke(): Any? = "starting location updates"
}

internal object StopDebugMessage : () -> Any? {
    override fun invoke(): Any? = "stop"
}

internal object UseDefaultLocationDebugMessage : () -> Any? {
    override fun invoke(): Any? = "using the default location"
}

/**
 * Sends an analytics event whenever the user turns location on or off.
 */
internal class LocationEnabledSubscriptionListener(private val analytics: Analytics) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        analytics.sendEvent("location-settings", if (enabled) "enable" else "disable")
    }
}

/**
 * Location updates run only while location is enabled and the app is in the foreground.
 */
internal object LocationForegroundJoin : (Boolean, Boolean) -> Boolean {
    override fun invoke(locationEnabled: Boolean, inForeground: Boolean): Boolean = locationEnabled && inForeground
}
