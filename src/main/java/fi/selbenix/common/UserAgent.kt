package fi.selbenix.common

import android.content.Context
import android.os.Build

object UserAgent {
    /** "<package>/<version> (Android <release>; <model>)", or null when the package can't be read. */
    @JvmStatic
    fun getUserAgent(context: Context): String? = tryCatch {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        "${context.packageName}/${info.versionName} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    }
}
