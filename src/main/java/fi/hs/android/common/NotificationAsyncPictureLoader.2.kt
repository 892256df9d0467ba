package fi.hs.android.common

import androidx.core.app.NotificationCompat
import kotlin.concurrent.thread
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

fun NotificationCompat.Builder.updateLargeIconThread(
    imgUrl: String,
    callback: ((NotificationCompat.Builder) -> Unit)? = null
) = apply {
    // The icon download runs on a new thread. The builder returns at once, before the icon is set,
    // and the callback runs on that background thread.
    thread {
        val builder = updateLargeIcon(imgUrl)

        callback?.invoke(builder)
    }
}

fun NotificationCompat.Builder.updateLargeIcon(
    imgUrl: String,
): NotificationCompat.Builder {
    val builder = this
    logger.debug { "Downloading picture $imgUrl" }

    try {
        val bitmap = NotificationAsyncPictureLoader.getNotificationBitmap(mContext, imgUrl)

        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
        }
    } catch (exception: Exception) {
        logger.warn(exception, { "Failed to download notification picture" })
    }

    return builder
}
