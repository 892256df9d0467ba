package fi.hs.android.remoteconfig

import android.content.Context
import com.fenravo.android.extensions.appVersionName
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory

/**
 * The remote config's own preferences: the app version that last ran, and (as the preference
 * factory of the update task) the time of the last config fetch.
 */
class RemoteConfigPreferences(context: Context) : ObservablePreferenceFactory(
    context.getSharedPreferences("fi.hs.android.remoteconfig.RemoteConfigPreferences", Context.MODE_PRIVATE)
) {
    private var appVersion by stringOptPreference("appVersion")

    /**
     * True when the app version differs from the one stored by updateAppVersion, and on the
     * first start, when none is stored.
     */
    fun hasAppVersionChanged(context: Context): Boolean = appVersion != context.appVersionName

    fun updateAppVersion(context: Context) {
        appVersion = context.appVersionName
    }
}
