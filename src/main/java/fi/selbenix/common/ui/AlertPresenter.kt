/*
 * Shows a list of alert dialogs one after another. Each alert is shown only when its nag rules,
 * the app version limit and its stored last-shown time allow it. presentAlerts passes the first
 * alert to presentAlert along with a callback that recurses on the rest of the list, so the next
 * alert starts only after the current one is dismissed or skipped. Last-shown times live in
 * SharedPreferences under one key per alert identifier.
 */
package fi.selbenix.common.ui

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.appconfig.AlertDescription
import fi.selbenix.common.utils.AndroidVersionUtils
import java.util.Date
import kotlin.system.exitProcess

@Suppress("DEPRECATION")
object AlertPresenter {

    /**
     * Presents the given alerts sequentially (when the previous alert is dismissed, the next one is shown)
     */
    fun presentAlerts(context: Context, alerts: List<AlertDescription>, preferencesName: String? = null) {
        // This ends the recursion once every alert has been handled through onComplete.
        if (alerts.isEmpty()) return

        // Without a name the legacy preferences store the last-shown times.
        val preferences = preferencesName?.let { context.getSharedPreferences(it, Context.MODE_PRIVATE) }

        presentAlert(
            context = context,
            preferences = preferences ?: AndroidVersionUtils.legacyPreferences(context),
            alert = alerts.first(),
            onComplete = { presentAlerts(context, alerts.drop(1), preferencesName) }
        )
    }

    private fun showAlert(context: Context, alertDescription: AlertDescription, onComplete: () -> Unit) {
        AlertDialog.Builder(context).apply {
            setTitle(alertDescription.title)
            // Each button becomes a list item. Tapping it opens the button's action URL, if there
            // is one, before the nag type decides whether to quit or continue.
            setItems(alertDescription.buttons.map { it.title }.toTypedArray()) { _, which: Int ->
                alertDescription.buttons[which].actionUrl?.let {
                    CommonIntentLauncher.openUrl(it.toString(), context)
                }
                if (alertDescription.nagType == AlertDescription.NagType.ALWAYS_QUIT)
                    exitProcess(0)
                else
                    onComplete()
            }
            setOnCancelListener {
                if (alertDescription.nagType == AlertDescription.NagType.ALWAYS_QUIT)
                    exitProcess(0)
                else
                    onComplete()
            }
            create().show()
        }
    }

    private fun presentAlert(
        context: Context,
        preferences: SharedPreferences,
        alert: AlertDescription,
        onComplete: () -> Unit
    ) {
        val packageManager = context.packageManager
        val packageName = context.packageName
        val versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
        val maxVersion = alert.maxVersion
        val key = "lastshown ${alert.identifier}"

        val lastShown = preferences.getLong(key, 0L)
        val currentTime = Date().time
        // ALWAYS alerts show again only after more than 300000 ms have passed since the last
        // showing. ONCE alerts show only while no time is stored, since the stored value defaults
        // to 0.
        val alwaysNag = alert.nagType == AlertDescription.NagType.ALWAYS && currentTime - lastShown > 1000 * 60 * 5 // 5 Minutes
        val onceNag = alert.nagType == AlertDescription.NagType.ONCE && lastShown == 0L
        val quitNag = alert.nagType == AlertDescription.NagType.ALWAYS_QUIT
        // With no modified time this is false, because 0 is never greater than a stored time.
        val modifiedAfterLastShown = (alert.modified?.time ?: 0L) > lastShown

        // The version limit overrides every nag rule. For example, maxVersion 40 with versionCode
        // 41 skips the alert.
        if (maxVersion != null && versionCode > maxVersion) {
            onComplete()
        } else if (!alwaysNag && !onceNag && !quitNag && !modifiedAfterLastShown) {
            onComplete()
        } else {
            showAlert(context, alert, onComplete)
            // The time is recorded as soon as the dialog appears, not when it is dismissed.
            preferences.edit().putLong(key, currentTime).apply()
        }
    }
}
