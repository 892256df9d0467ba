package fi.hs.android.notificationsettings

import fi.hs.android.common.NotificationsManager
import org.koin.android.ext.android.inject

/**
 * The notification settings of notification_settings_activity, over the app's notifications manager.
 */
class NotificationSettingsFragment : AbstractNotificationSettingsFragment() {
    override val notificationsManager: NotificationsManager by inject()
}
