package fi.hs.android.notificationsettings

/**
 * The phone variant of [NotificationSettingsActivity], declared portrait-only in the manifest.
 */
class NotificationSettingsActivityPortrait : NotificationSettingsActivity()
