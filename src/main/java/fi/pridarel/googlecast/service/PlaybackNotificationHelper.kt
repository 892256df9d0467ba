/*
 * Supplies what a playback service needs for its notification: a placeholder, its ID, a fallback
 * thumbnail and rendering of metadata.
 */
package fi.pridarel.googlecast.service

import android.app.Notification
import android.graphics.Bitmap

interface PlaybackNotificationHelper {

    val emptyNotification: Notification?
    val googleCastServiceNotificationId: Int
    val notificationFallbackImage: Bitmap?

    fun displayNotification(isInFront: Boolean, metadata: NotificationMetadata)
}
