/*
 * Answers WebView geolocation prompts. An origin not yet granted first gets an in-app consent
 * dialog; accepting leads to the system location permission request, while declining denies at
 * once. Origins granted by the system are remembered in memory for this helper, so later prompts
 * for them skip the dialog. The hide-prompt call dismisses a still-open dialog.
 */
package fi.hs.android.common.webview

import android.webkit.GeolocationPermissions
import androidx.appcompat.app.AlertDialog
import com.fenravo.android.runInUi
import fi.hs.android.common.Permission
import fi.hs.android.common.PermissionProvider
import fi.hs.android.common.R
import fi.hs.android.common.ui.SnapActivity
import fi.hs.android.common.ui.dialog.snapDismiss
import org.koin.android.ext.android.inject
import java.lang.ref.WeakReference

class WebChromeClientLocationPermissionHelper(val activity: SnapActivity) {
    private val permissionProvider: PermissionProvider by activity.inject()
    private val locationPermission: Permission by lazy {
        permissionProvider.createLocationPermission(activity)
    }

    /**
     * Origins whose system permission request succeeded; held only by this instance.
     */
    private var givenPermissions: Set<String> = emptySet()
    /**
     * Weak so the dialog is not kept alive; the hide prompt dismisses it only if it still exists.
     */
    private var activeDialog: WeakReference<AlertDialog?> = WeakReference(null)

    fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback
    ) {
        logger.trace { "onGeolocationPermissionsShowPrompt: $origin" }
        activity.apply {
            // Passing false as retain means WebView does not store the answer, so every prompt for
            // the origin comes back here.
            val geolocationPermissionResult: (Boolean) -> Unit = { allow ->
                callback.invoke(origin, allow, false)
            }
            // A remembered origin still goes through the system request, only without the consent
            // dialog.
            if (origin in givenPermissions) {
                checkForSystemPermission(origin, geolocationPermissionResult)
            } else {
                activeDialog = WeakReference(showConsentDialog(
                    this,
                    R.string.web_view_location_concent_message,
                    { geolocationPermissionResult(false) },
                ) {
                    checkForSystemPermission(origin, geolocationPermissionResult)
                })
            }
        }
    }

    fun onGeolocationPermissionsHidePrompt() {
        activeDialog.get()?.snapDismiss()
    }

    private fun checkForSystemPermission(origin: String, callback: (Boolean) -> Unit) {
        locationPermission.request { isGranted, _ ->
            if (isGranted) {
                givenPermissions += origin
            }
            // The permission result is forwarded to the WebView callback on the UI thread.
            runInUi { callback(isGranted) }
        }
    }
}
