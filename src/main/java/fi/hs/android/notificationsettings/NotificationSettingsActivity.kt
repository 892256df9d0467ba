/*
 * Hosts the notification settings screen with a toolbar back button, and finishes itself after a
 * long time in the background.
 */
package fi.hs.android.notificationsettings

import android.content.Context
import android.content.Intent
import android.os.Bundle

import fi.hs.android.common.DeviceType
import fi.hs.android.common.deviceType
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.ui.SnapActivity

open class NotificationSettingsActivity : SnapActivity(R.layout.notification_settings_activity) {

    companion object {
        fun createIntent(context: Context, settings: Settings): Intent {
            val activityClass = when {
                // Phones that do not allow rotation get the portrait subclass, while tablets, or
                // phones where settings.rotatePhoneActivities is true, get this class.
                context.deviceType != DeviceType.TABLET && !settings.rotatePhoneActivities -> NotificationSettingsActivityPortrait::class.java
                else -> NotificationSettingsActivity::class.java
            }
            return Intent(context, activityClass)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        useToolbarAsBack(R.string.notification_settings_title)
    }

    override fun onLongBackground() {
        super.onLongBackground()
        finish()
    }
}
