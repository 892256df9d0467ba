package fi.hs.android.common

import fi.hs.android.common.api.GlimrHelper.TrackingStatus

/**
 * Glimr tracks only with the ad consent; with location allowed it may use the location, otherwise
 * only the IP address.
 */
internal fun trackingStatus(consent: Boolean, locationEnabled: Boolean): TrackingStatus =
    when {
        !consent -> TrackingStatus.DISABLED
        locationEnabled -> TrackingStatus.WITH_LOCATION
        else -> TrackingStatus.NO_LOCATION
    }
