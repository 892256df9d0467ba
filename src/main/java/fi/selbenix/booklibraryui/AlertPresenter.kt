/*
 * Decides whether an app-config alert is due and, if so, shows it as a dialog whose items are its
 * buttons. The last time each alert was shown is kept in shared preferences under its identifier.
 * onComplete runs once the alert is skipped or dismissed, except for the quitting kind, which ends
 * the process instead.
 */
package fi.selbenix.booklibraryui

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.AlertDescription
import java.util.Date

object AlertPresenter {
    @Throws(PackageManager.NameNotFoundException::class)
    fun presentAlert(context: Context, preferencesName: String, alertDescription: AlertDescription?, onComplete: (() -> Unit)? = null) {
        val sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

        if (alertDescription == null) {
            Log.debug { "No alert to present." }
            onComplete?.invoke()
            return
        }

        val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        val maxVersion = alertDescription.maxVersion
        val spKey = "lastshown ${alertDescription.identifier}"
        val lastAlertShown = sharedPreferences.getLong(spKey, 0L)
        val now = Date().time

        // ALWAYS repeats only after more than five minutes: shown at 0 and checked at 300000 ms is
        // not enough, but at 300001 it is.
        val isIntervalMet = alertDescription.nagType == AlertDescription.NagType.ALWAYS && (now - lastAlertShown > 5 * 60 * 1000)
        // ONCE relies on the stored time being 0 when nothing was recorded.
        val isDue = alertDescription.nagType == AlertDescription.NagType.ONCE && lastAlertShown == 0L
        val isAlways = alertDescription.nagType == AlertDescription.NagType.ALWAYS_QUIT

        // A build newer than maxVersion never sees the alert; with maxVersion 10, a versionCode of
        // 11 skips straight to onComplete.
        if (maxVersion != null && versionCode > maxVersion) {
            onComplete?.invoke()
        } else if (isIntervalMet || isDue || isAlways) {
            showAlert(context, alertDescription, onComplete)
            // The time is saved right after the dialog is shown, before the user answers it.
            sharedPreferences.edit().putLong(spKey, now).apply()
        } else {
            onComplete?.invoke()
        }
    }

    private fun showAlert(context: Context, alertDescription: AlertDescription, onComplete: (() -> Unit)?) {
        val builder = AlertDialog.Builder(context)

        builder.setTitle(alertDescription.title)

        val buttonNames = alertDescription.buttons.map { it.title }.toTypedArray()

        builder.setItems(buttonNames) { _, which ->
            val button = alertDescription.buttons[which]

            button.actionUrl?.let { CommonIntentLauncher.openUrl(it.toString(), context) }

            if (alertDescription.nagType == AlertDescription.NagType.ALWAYS_QUIT) {
                System.exit(0)
            } else {
                onComplete?.invoke()
            }
        }

        builder.setOnCancelListener {
            if (alertDescription.nagType == AlertDescription.NagType.ALWAYS_QUIT) {
                System.exit(0)
            } else {
                onComplete?.invoke()
            }
        }

        builder.create().show()
    }
}
