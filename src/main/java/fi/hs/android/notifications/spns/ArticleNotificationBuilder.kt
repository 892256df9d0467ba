/*
 * Builds the push notification for one article on top of the defaults in
 * DefaultNotificationBuilder. The title, large icon, expanded view and style all get their data
 * through withArticleData. It builds a department title and bitmaps from the constructor's section
 * and imageUrl when both are given; otherwise it waits on the article database and caches that
 * result in articleData. On API 24 and newer, a custom RemoteViews expanded view carries share,
 * listen and save-or-read buttons; older versions get a BigTextStyle instead. Each button is a
 * PendingIntent wrapping an intent from componentProvider for articleId.
 */
package fi.hs.android.notifications.spns

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.fenravo.android.extensions.realSize
import com.fenravo.android.extensions.smaller
import com.fenravo.android.extensions.windowManager
import com.zallavex.spns.client.android.SPNSMessage

import fi.hs.android.common.NotificationAsyncPictureLoader
import fi.hs.android.common.SnapUtils
import fi.hs.android.common.api.analytics.Action
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.isArticleSavingEnabled
import fi.hs.android.common.api.config.isTtsEnabled
import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.database.waitForUpdate
import fi.hs.android.notifications.R

import info.ljungqvist.yaol.Observable

internal class ArticleNotificationBuilder(
    private val articleDb: ArticleDatabase,
    private val componentProvider: ComponentProvider,
    remoteConfigComponent: Observable<out RemoteConfig>,
    private val articleId: String,
    private val section: String?,
    private val imageUrl: String?
) : DefaultNotificationBuilder() {

    /**
     * Delegated property, so each read of config goes through the Observable's getValue rather
     * than a copy taken at construction.
     */
    private val config by remoteConfigComponent

    /**
     * Cache filled only by the database branch of withArticleData, including its all-null result,
     * so later calls skip the database wait.
     */
    private var articleData: ArticleData? = null

    override fun getNextId(message: SPNSMessage): Int {
        // The id is taken from articleId, not from the message as in the base class;
        // createLaunchIntent also puts this id into the launch intent's extras.
        return SnapUtils.articleNotificationId(articleId)
    }

    /**
     * If there is no department title, for example after a failed database lookup, the base
     * builder's title is used.
     */
    override fun getTitle(context: Context, message: SPNSMessage): CharSequence = withArticleData(context) { it.departmentTitle } ?: super.getTitle(context, message)

    override fun getCustomBigContentView(context: Context, message: SPNSMessage): RemoteViews? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The picture layout is chosen only when mainPicture is non-null, and getMainPicture
            // can be non-null only on API 24 and newer; in every other case this falls through to
            // the text layout.
            val rm = withArticleData(context) { articleData ->
                // for notifications with a picture, use the picture layout
                articleData.mainPicture?.let { bitmap ->
                    RemoteViews(context.packageName, R.layout.notifications_article_image).apply {
                        setImageViewBitmap(R.id.notificationsImage, bitmap)
                    }
                }
            } ?: RemoteViews(context.packageName, R.layout.notifications_article_text)

            // The same view ids are set on whichever layout was picked, so both layouts need these
            // ids.
            rm.apply {
                setTextViewText(R.id.notificationsText, message.alertMessage)
                setOnClickPendingIntent(R.id.notificationsShare, shareIntent(context, message))
                // Listening needs both the local TTS setting and the remote config flag; otherwise
                // the button is set to GONE, so it takes no space in the layout.
                if (context.isTtsEnabled && config.audio.listenFromNotifications) {
                    setOnClickPendingIntent(R.id.notificationsListen, listenIntent(context))
                } else {
                    setViewVisibility(R.id.notificationsListen, View.GONE)
                }
                // With article saving off, the same button becomes a read button that opens the
                // article, like tapping the notification.
                if (context.isArticleSavingEnabled) {
                    setTextViewText(R.id.notificationsSave, context.getString(R.string.generic_save_label))
                    setOnClickPendingIntent(R.id.notificationsSave, saveIntent(context))
                } else {
                    setTextViewText(R.id.notificationsSave, context.getString(R.string.generic_read_label))
                    setOnClickPendingIntent(R.id.notificationsSave, readIntent(context, message))
                }
            }
        } else {
            null
        }
    }

    @Suppress("DEPRECATION")
    override fun getStyle(context: Context, message: SPNSMessage): NotificationCompat.Style? {
        // From API 24 onward this returns null because getCustomBigContentView supplies the
        // expanded view; below that it returns text only, falling back to the app name when there
        // is no department title.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            NotificationCompat.BigTextStyle()
                .setBigContentTitle(withArticleData(context) { it.departmentTitle } ?: context.getString(R.string.app_name))
                .bigText(message.alertMessage)
        } else {
            null
        }
    }

    /**
     * API 24 and newer use the full-size picture, older versions the square one; a null bitmap
     * falls back to the base builder's icon.
     */
    override fun getLargeIcon(context: Context, message: SPNSMessage): Bitmap? = withArticleData(context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // only show picture on newer APIs
            it.mainPicture
        } else {
            it.mainPictureSquare
        }
    } ?: super.getLargeIcon(context, message)

    override fun getContentIntent(context: Context, message: SPNSMessage) = readIntent(context, message)

    private fun readIntent(context: Context, message: SPNSMessage): PendingIntent = createPendingIntent(
        context,
        createLaunchIntent(context, articleId, message, share = false)
    )

    private fun shareIntent(context: Context, message: SPNSMessage): PendingIntent = createPendingIntent(
        context,
        createLaunchIntent(context, articleId, message, share = true)
    )

    private fun listenIntent(context: Context): PendingIntent = createPendingServiceIntent(
        context,
        componentProvider.createAudioArticleTtsPlayIntent(context, articleId)
    )

    private fun saveIntent(context: Context): PendingIntent = createPendingServiceIntent(
        context,
        componentProvider.createSaveArticleService(context, articleId)
    )

    /**
     * NOTIFICATION_SHARE marks whether the share button or a read action launched the activity.
     * The flags clear any existing task and start the activity in a new one.
     */
    private fun createLaunchIntent(context: Context, id: String, message: SPNSMessage, share: Boolean): Intent = componentProvider
        .createLaunchActivityIntent(
            context,
            id,
            Action.Notif.value
        )
        .putExtra("NOTIFICATION_ID", getNextId(message))
        .putExtra("NOTIFICATION_SHARE", share)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)

    /**
     * Lookup order is the cached value, then constructor data, then the database; only the
     * database result is stored in articleData.
     */
    private fun <T> withArticleData(context: Context, function: (ArticleData) -> T): T {
        var data = articleData
        // Both section and imageUrl must be present; with only one of them, the data comes from
        // the database instead.
        if (data == null && section != null && imageUrl != null) {
            data = ArticleData(
                departmentTitle = section,
                mainPictureSquare = getMainPictureSquare(context, imageUrl),
                mainPicture = getMainPicture(context, imageUrl)
            )
        }
        if (data == null) {
            // wait until db has value or there's no update for article
            val dbResult = articleDb.getArticle(articleId)
                .waitForUpdate(articleDb.isArticleLoading(articleId))
            data =
                if (dbResult is DbResult.Success) {
                    ArticleData(
                        departmentTitle = dbResult.value.sectionTitle,
                        mainPictureSquare = getMainPictureSquare(context, dbResult.value.mainPicture?.squareUrl),
                        mainPicture = getMainPicture(context, dbResult.value.mainPicture?.url)
                    )
                } else {
                    // A non-success result still yields an object, all null, so every caller falls
                    // back to its default and the database is not queried again.
                    ArticleData(null, null, null)
                }
            articleData = data
        }
        return function(data)
    }

    /**
     * The platform's large-icon height is passed as the width limit for the square picture.
     */
    private fun getMainPictureSquare(context: Context, url: String?): Bitmap? {
        return url?.let {
            getPicture(
                context,
                it,
                context.resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height)
            )
        }
    }

    private fun getMainPicture(context: Context, url: String?): Bitmap? {
        return url
            // pictures only supported on newer APIs
            ?.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.N }
            ?.run {
                // The width limit is display.realSize.smaller of the default display.
                val display = context.windowManager.defaultDisplay
                getPicture(
                    context,
                    this,
                    display.realSize.smaller
                )
            }
    }

    /**
     * The same maxWidth goes both into the URL from config.picture.getFinalUrl and to the loader.
     */
    private fun getPicture(context: Context, url: String, maxWidth: Int): Bitmap? = NotificationAsyncPictureLoader
        .getNotificationBitmap(
            context,
            config.picture.getFinalUrl(url, maxWidth),
            maxWidth
        )

    /**
     * Any field may be null; each caller handles null by falling back to a default.
     */
    private data class ArticleData(
        val departmentTitle: String?,
        val mainPictureSquare: Bitmap?,
        val mainPicture: Bitmap?
    )
}
