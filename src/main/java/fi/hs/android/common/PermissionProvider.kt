package fi.hs.android.common

import android.app.Activity
import androidx.core.app.ActivityCompat
import mu.KotlinLogging


/**
 * True after an earlier denial, unless the user chose not to be asked again.
 */
fun Activity.shouldShowRationale(permission: String) =
    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
