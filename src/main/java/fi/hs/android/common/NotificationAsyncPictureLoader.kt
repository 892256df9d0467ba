package fi.hs.android.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import kotlin.concurrent.thread

/**
 * Loads pictures for notifications.
 */

object NotificationAsyncPictureLoader {

    /**
     * Get a notification bitmap
     * @param imgUrl - URL for the image to fetch
     * @return Bitmap - the bitmap object resized according to android notification icon sizes, or null on fail.
     */
    fun getNotificationBitmap(context: Context, imgUrl: String): Bitmap? {
        // The platform large-icon height is in pixels, truncated to Int, and is used as the target
        // width.
        return getNotificationBitmap(context, imgUrl, context.resources.getDimension(android.R.dimen.notification_large_icon_height).toInt())
    }

    /**
     * Get a notification bitmap
     * @param context application context.
     * @param imgUrl URL for the image to fetch.
     * @param notificationIconHeight desired icon size for the notification, used as the width of the scaled bitmap.
     * @return Bitmap image - the bitmap object resized according to android notification icon sizes.
     * @return null on fail.
     */
    fun getNotificationBitmap(context: Context, imgUrl: String, notificationIconHeight: Int): Bitmap? {
        val ret = getBitmap(context, imgUrl)
        return if (ret == null) {
            null
        } else {
            // Keeps the aspect ratio using integer division. For example, a 400×300 image with
            // width 128 gives 128×96. No filtering is applied.
            Bitmap.createScaledBitmap(ret, notificationIconHeight, ret.height * notificationIconHeight / ret.width, false)
        }
    }

    /**
     * Synchronously fetches and returns a bitmap,
     * Should always be called from background thread.
     */
    fun getBitmap(context: Context, imgUrl: String): Bitmap? {
        try {
            val imgTarget = Glide.with(context)
                    .load(imgUrl)
                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            // Blocks until the load finishes, which is why this must run off the main thread.
            val drawable = imgTarget.get()
            if (drawable != null) {
                // Drawables that are not bitmaps give null.
                return (drawable as? BitmapDrawable)?.bitmap
            }
        } catch (e: Exception) {
            // Any failure is logged and yields null instead of throwing.
            logger.info(e) { "Failed to load bitmap from $imgUrl" }
        }
        return null
    }
}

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
    logger.debug { "Downloading picture $imgUrl" }

    try {
        val bitmap = NotificationAsyncPictureLoader.getNotificationBitmap(mContext, imgUrl)

        if (bitmap != null) {
            setLargeIcon(bitmap)
        }
    } catch (exception: Exception) {
        logger.warn(exception, { "Failed to download notification picture" })
    }

    return this
}
