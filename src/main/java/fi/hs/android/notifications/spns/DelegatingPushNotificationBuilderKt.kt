package fi.hs.android.notifications.spns

import com.zallavex.spns.client.android.NoPushNotificationBuilder
import com.zallavex.spns.client.android.SPNSMessage

import mu.KotlinLogging

internal val noPushNotificationBuilder = NoPushNotificationBuilder()

internal val logger = KotlinLogging.logger {}

/**
 * toInt keeps the low 32 bits, so 4294967297 gives 1.
 */
fun SPNSMessage.getNextId(): Int {
    return requestId?.toInt()
        ?: System.identityHashCode(this)
}

/** When an auto-download message arrived, as sent to analytics. */
internal val DATE_FORMAT = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
