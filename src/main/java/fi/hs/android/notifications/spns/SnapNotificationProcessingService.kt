/*
 * Extends SPNSNotificationProcessingService without adding or overriding anything.
 */
package fi.hs.android.notifications.spns

import com.zallavex.spns.client.android.SPNSNotificationProcessingService

class SnapNotificationProcessingService : SPNSNotificationProcessingService()
