package fi.hs.android.common

import android.content.pm.PackageManager
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import fi.hs.android.common.ui.SnapActivity

/**
 * A runtime permission asked through the activity. [rationale] is the text that explains the
 * permission, if the permission has one.
 */
open class PermissionImpl(
    private val activity: SnapActivity,
    private val permission: String,
    @StringRes val rationale: Int?,
) : Permission {

    override fun isGranted(): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * The callback gets whether the permission is granted and whether the user decided just now
     * (false when it was granted already or when the system answered without asking).
     */
    override fun request(callback: (granted: Boolean, isFirstDenial: Boolean) -> Unit) {
        if (isGranted()) {
            callback(true, false)
            return
        }
        val requestCode = (permission.hashCode() and 0xff)
        lateinit var listener: (Int, Array<out String>, IntArray) -> Unit
        listener = { code, _, results ->
            if (code == requestCode) {
                activity.removeOnRequestPermissionResultCallback(listener)
                val granted = results.isNotEmpty() && results.all { it == PackageManager.PERMISSION_GRANTED }
                callback(granted, granted || activity.shouldShowRationale(permission))
            }
        }
        activity.addOnRequestPermissionResultCallback(listener)
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }
}
