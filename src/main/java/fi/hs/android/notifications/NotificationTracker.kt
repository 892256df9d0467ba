package fi.hs.android.notifications

import android.app.NotificationManager
import android.content.Context
import fi.hs.android.common.api.notifications.NotificationTracker
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory

/**
 * Keeps at most 20 notification ids in a comma-separated string preference, newest first. Ids
 * pushed past that limit are cancelled.
 */
fun notificationTracker(context: Context) = object : NotificationTracker {

    val notificationLimitPreference =
        ObservablePreferenceFactory.create(context, "NotificationPreferences").run {
            stringPreference("NOTIFICATION_LIMIT")
        }

    override fun addNotification(notificationManager: NotificationManager, id: Int) {
        // Locking on the preference object keeps the read-modify-write of the stored list atomic
        // across both methods. Example: with "5,3" stored, adding 3 saves "3,5".
        synchronized(notificationLimitPreference) {
            // get list
            notificationLimitPreference.value.split(",")
                // remove empty values
                .filter { it.isNotEmpty() }
                // add new id to beginning
                .let { listOf(id.toString()) + it }
                // remove duplicates
                .distinct()
                .also { list ->
                    // drop remaining list
                    list.drop(20)
                        // undisplay these
                        .forEach { notificationManager.cancel(it.toInt()) }
                }
                // update list with the first 20
                .take(20)
                // save list in observable
                .joinToString(",")
                .also { notificationLimitPreference.value = it }
        }
    }

    override fun cancelNotification(notificationManager: NotificationManager, id: Int) {
        // The id is cancelled even when it is not tracked. An empty stored value splits to a
        // single empty string, which the filter drops.
        synchronized(notificationLimitPreference) {
            // cancel specific notification
            notificationManager.cancel(id)

            // update tracking
            notificationLimitPreference.value.split(",")
                // remove empty values and the cancelled id
                .filter { it.isNotEmpty() && it != id.toString() }
                // save list in observable
                .joinToString(",")
                .also { notificationLimitPreference.value = it }
        }
    }
}
