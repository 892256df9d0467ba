/*
 * Declares how notification ids are recorded and cancelled against a NotificationManager.
 */
package fi.hs.android.common.api.notifications

import android.app.NotificationManager

interface NotificationTracker {
    fun addNotification(notificationManager: NotificationManager, id: Int)
    fun cancelNotification(notificationManager: NotificationManager, id: Int)
}
