/*
 * Builds a location permission for a SnapActivity from the settings given at construction. It also
 * adds an Activity shortcut that asks whether a permission rationale should be shown.
 */
package fi.hs.android.common

import android.app.Activity
import androidx.core.app.ActivityCompat
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.ui.SnapActivity
import mu.KotlinLogging


fun Activity.shouldShowRationale(permission: String) =
    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)

/**
 * Makes the permissions an activity asks the user for.
 */
class PermissionProvider(private val settings: Settings) {
    fun createLocationPermission(activity: SnapActivity): Permission = LocationPermission(activity, settings)
}
