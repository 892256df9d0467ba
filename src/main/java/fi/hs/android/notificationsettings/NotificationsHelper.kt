/*
 * Helpers for notification settings: building common NotificationItem values, switching the news
 * notification channel between a sound id and a silent id, and building the intent for the
 * system's per-app notification settings. Turning sound on creates the sound channel and deletes
 * the silent one. Turning it off does the reverse and shows a dialog when the silent channel still
 * has a sound.
 */
package fi.hs.android.notificationsettings

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings

import com.fenravo.android.isNotNull
import com.fenravo.android.extensions.notificationManager

import fi.hs.android.common.api.providers.DialogButton
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.providers.NativeDialogConfiguration

object NotificationsHelper {

    /**
     * Keeps resource ids unresolved, unlike the fragment's notificationItem, which turns them into
     * strings.
     */
    fun notificationItem(
        titleResId: Int,
        descriptionResId: Int,
        tag: String,
        iconResId: Int,
    ) = fi.hs.android.common.NotificationItem(titleResId, descriptionResId, tag, iconResId)


    fun updateNotificationSoundChannels(
        soundEnabled: Boolean,
        context: Context,
        dialogProvider: DialogProvider,
    ) {
        // Below API 26 there are no channels, so nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.notificationManager
            if (soundEnabled) {
                NotificationChannel(
                    "NotificationsBuilder.HS_NEWS_NOTIFICATION_CHANNEL_ID",
                    context.getString(R.string.notification_settings_channel_news),
                    NotificationManager.IMPORTANCE_DEFAULT
                ).also { notificationManager.createNotificationChannel(it) }

                // Deleting the other id after creating this one leaves only one of the two news
                // channel ids in place.
                notificationManager.deleteNotificationChannel("NotificationsBuilder.HS_NEWS_SILENT_NOTIFICATION_CHANNEL_ID")
            } else {
                val silentChannel = NotificationChannel(
                    "NotificationsBuilder.HS_NEWS_SILENT_NOTIFICATION_CHANNEL_ID",
                    context.getString(R.string.notification_settings_channel_news),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                // A null sound with null attributes makes a newly created channel silent.
                silentChannel.setSound(null, null)
                notificationManager.createNotificationChannel(silentChannel)

                // An existing channel keeps the sound the user has set in the system settings
                val notificationChannel =
                    notificationManager.getNotificationChannel("NotificationsBuilder.HS_NEWS_SILENT_NOTIFICATION_CHANNEL_ID")
                // A non-null sound here means the silent channel already existed with a sound, so
                // the user is told through the dialog; its callback does nothing.
                if (notificationChannel?.sound.isNotNull()) {
                    dialogProvider.defaultDialog(
                        context,
                        notificationChannelSoundModifiedDialogConfiguration
                    ) { }
                }

                // Deleted after the check, so the dialog decision is based only on the silent
                // channel.
                notificationManager.deleteNotificationChannel("NotificationsBuilder.HS_NEWS_NOTIFICATION_CHANNEL_ID")
            }
        }
    }

    fun getAndroidNotificationSettingIntent(context: Context): Intent {
        return Intent().apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // From API 26 the system settings screen reads the package from EXTRA_APP_PACKAGE.
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else {
                // Older versions read the package and uid from these extras
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS

                putExtra("app_package", context.packageName)
                putExtra("app_uid", context.applicationInfo.uid)
            }
        }
    }

    /**
     * Has a single default button, and both its handler and onDismiss are empty, so the dialog
     * only informs the user.
     */
    private val notificationChannelSoundModifiedDialogConfiguration =
        NativeDialogConfiguration(
            R.string.notification_settings_sound_modified_dialog_header,
            R.string.notification_settings_sound_modified_dialog_description,
            listOf(
                DialogButton(
                    R.string.notification_settings_sound_modified_dialog_button,
                    isDefault = true
                ) {
                    // The native dialog dismisses itself before the button's handler runs.
                }
            ),
            onDismiss = { }
        )
}
