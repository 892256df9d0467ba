/*
 * Requests fine location permission and stores whether it was allowed in the location setting
 * before passing the result to the caller's callback.
 */
package fi.hs.android.common

import android.Manifest

import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.ui.SnapActivity

class LocationPermission(
    activity: SnapActivity,
    private val settings: Settings
) : PermissionImpl(activity, Manifest.permission.ACCESS_FINE_LOCATION, null) {
    override fun request(callback: (allowed: Boolean, realDecision: Boolean) -> Unit) {
        // The setting is written first, so the callback already sees it.
        super.request { allowed, realDecision ->
            settings.isLocationEnabled = allowed
            callback(allowed, realDecision)
        }
    }
}
