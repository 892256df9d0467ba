package fi.hs.android.article

import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import fi.hs.android.common.ui.SnapActivity
import fi.hs.android.common.webview.WebChromeClientLocationPermissionHelper

/**
 * The chrome client of total-HTML article pages: their location requests go through the app's
 * consent dialog and the system permission.
 */
internal class TotalHtmlWebChromeClient(activity: SnapActivity) : WebChromeClient() {

    private val locationPermissionHelper = WebChromeClientLocationPermissionHelper(activity)

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        locationPermissionHelper.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    override fun onGeolocationPermissionsHidePrompt() {
        locationPermissionHelper.onGeolocationPermissionsHidePrompt()
    }
}
