/*
 * Saves an article in the background. createIntent puts the article id into an intent extra, and
 * onHandleIntent runs as a foreground service with an indeterminate progress notification while it
 * asks SavedArticlesService to add the article. The add call runs inside sync with
 * SAVE_ARTICLE_TIMEOUT. Its callback calls done(), posts a result notification, clears the
 * article's own notification on success and schedules removal of the result notification five
 * seconds later. That removal runs on a single-thread scheduled executor, which onDestroy shuts
 * down.
 */
package fi.hs.android.saved

import android.app.IntentService
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.fenravo.android.colorFromAttr
import com.fenravo.android.done
import com.fenravo.android.intentString
import com.fenravo.android.sync
import com.fenravo.android.extensions.notificationManager
import com.fenravo.android.extensions.schedule
import com.fenravo.android.time.seconds

import fi.hs.android.common.SnapUtils
import fi.hs.android.common.api.SavedArticlesService
import fi.hs.android.common.api.UserStateService

import java.util.concurrent.Executors

import org.koin.android.ext.android.inject

class SaveArticleIntentService : IntentService("SaveArticleIntentService") {

    companion object {
        /**
         * An Intent extension property backed by a string extra via intentString; createIntent
         * writes it and onHandleIntent reads it.
         */
        var Intent.articleId: String by intentString()

        fun createIntent(context: Context, articleId: String) =
            Intent(context, SaveArticleIntentService::class.java).apply {
                this.articleId = articleId
            }
    }

    private val savedArticlesService: SavedArticlesService by inject()

    /**
     * A single thread used only for delayed notification removal, shared by every intent this
     * instance handles.
     */
    private val scheduledExecutor =
        Executors.newSingleThreadScheduledExecutor()

    override fun onDestroy() {
        // Already scheduled removals still run before the thread ends.
        scheduledExecutor.shutdown()
        super.onDestroy()
    }

    override fun onHandleIntent(intent: Intent?) {
        // A null intent returns without entering the foreground or saving anything.
        intent ?: return
        logger.debug { "onHandleIntent" }
        logger.debug { "onHandleIntent: $intent" }

        // The foreground id comes from the class hash, so it is the same on every call; both
        // notifications use the literal channel id string shown here.
        startForeground(
            SaveArticleIntentService::class.hashCode(),
            NotificationCompat.Builder(this, "NotificationsBuilder.HS_NEWS_NOTIFICATION_CHANNEL_ID")
                .setSmallIcon(R.drawable.notification_logo)
                .setColor(colorFromAttr(R.attr.snap_color_brand_1))
                .setContentTitle(getString(R.string.saved_saving_article))
                .setProgress(0, 0, true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .build()
        )

        sync("SaveArticleIntentService.onHandleIntent", SAVE_ARTICLE_TIMEOUT) {
            savedArticlesService.add(intent.articleId) { articleID, saved, result ->
                logger.debug { "Article $articleID saved: $saved, result: $result" }
                done()
                // Each result gets its own id from the current time's hash, and the id is kept for
                // the delayed cancel below.
                val id = System.currentTimeMillis().hashCode()
                notificationManager.notify(
                    id,
                    NotificationCompat.Builder(
                        this@SaveArticleIntentService,
                        "NotificationsBuilder.HS_NEWS_NOTIFICATION_CHANNEL_ID"
                    )
                        .setSmallIcon(R.drawable.notification_logo)
                        .setColor(colorFromAttr(R.attr.snap_color_brand_1))
                        .setContentTitle(
                            getString(
                                when (result) {
                                    // The when covers SUCCESS, NOT_LOGGED_IN and FAIL with no else
                                    // branch, so any new Result value needs a string here.
                                    UserStateService.Result.SUCCESS -> R.string.saved_toast_article_saved
                                    UserStateService.Result.NOT_LOGGED_IN -> R.string.saved_toast_login_to_save_article
                                    UserStateService.Result.FAIL -> R.string.saved_toast_article_save_failed
                                }
                            )
                        )
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                        .build()
                )
                if (result == UserStateService.Result.SUCCESS) {
                    // Only on success is the article's existing notification removed, using the id
                    // that SnapUtils.articleNotificationId derives from the article id.
                    notificationManager.cancel(SnapUtils.articleNotificationId(articleID))
                }
                // Removes only this result notification, five seconds after it was posted.
                scheduledExecutor.schedule(5.seconds) { notificationManager.cancel(id) }
            }
        }
        logger.debug { "onHandleIntent finished: $intent" }
        // Passing true also removes the progress notification when leaving the foreground.
        stopForeground(true)
    }
}
