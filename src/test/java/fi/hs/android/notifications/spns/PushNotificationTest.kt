package fi.hs.android.notifications.spns

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zallavex.spns.client.android.SPNSProxyActivity
import fi.fenravo.snap.launch.AbstractLaunchActivity.Companion.notificationArticleId
import fi.fenravo.snap.launch.LaunchActivityPortrait
import fi.hs.android.analytics.AnalyticsKoin
import fi.hs.android.article.AbstractArticleActivity.Companion.articleId
import fi.hs.android.article.ArticleActivityPortrait
import fi.hs.android.audioservice.AudioService
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.getDefaultBackendFlavor
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.notifications.R
import fi.hs.android.saved.SaveArticleIntentService
import info.ljungqvist.yaol.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import testing.awaitMain

/**
 * A push message given to the app's messaging service as FCM gives it (its receiver hands the
 * data message on as intent extras) posts the article's notification; its buttons share, listen to
 * and save the article, and a tap on it reads the article.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The app in the foreground with the server's remote config fetched (it lets notifications offer listening). */
    private fun appWithServerConfig() {
        val koin = AnalyticsKoin.start()
        koin.get<Settings>().apply {
            backendFlavor = Robolectric.buildActivity(AppCompatActivity::class.java).get().getDefaultBackendFlavor()
        }
        val config = koin.get<Observable<RemoteConfig>>()
        val defaults = config.value
        koin.get<UnpersistedSettings>().inForeground = true
        awaitMain { config.value !== defaults }
    }

    /** FCM's part: the data message as the extras of the intent its receiver gives the service; the notification posted. */
    private fun push(vararg data: Pair<String, String>): Notification {
        // FCM drops a message whose id it has just seen (in any test of this process), so each gets its own
        val message = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "0:${System.nanoTime()}")
        data.forEach { (key, value) -> message.putExtra(key, value) }
        Robolectric.buildService(SnapNotificationProcessingService::class.java).create().get().handleIntent(message)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        awaitMain { manager.allNotifications.isNotEmpty() }
        return manager.allNotifications.single()
    }

    /** A tap: SPNS's trampoline reports the opening and starts the intent the app gave the notification. */
    private fun tap(notification: Notification): Intent {
        notification.contentIntent.send()
        val proxy = shadowOf(app).nextStartedActivity
        assertEquals(SPNSProxyActivity::class.java.name, proxy.component?.className)
        Robolectric.buildActivity(SPNSProxyActivity::class.java, proxy).setup()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun aPushMessagePostsTheArticleNotificationWhoseActionsReachTheArticle() {
        appWithServerConfig()
        val notification = push(
            "SPNS-Request-Id" to "77",
            "SPNS-Message-Text" to "Raitiotien+uusi+linja+avataan",
            "articleId" to "2000001",
            "section" to "Kaupunki",
            "image" to "${StandInServer.baseUrl()}/images/p-2000001/{width}.png",
        )
        assertEquals("Kaupunki", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val view = notification.bigContentView.apply(app, FrameLayout(app))
        assertEquals("Raitiotien uusi linja avataan", view.findViewById<TextView>(R.id.notificationsText).text.toString())
        val buttons = listOf(R.id.notificationsShare, R.id.notificationsListen, R.id.notificationsSave).map { view.findViewById<TextView>(it) }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), buttons.map { it.visibility })
        assertEquals(app.getString(R.string.generic_save_label), buttons[2].text.toString())

        val (share, listen, save) = buttons
        // a button's intent gets the bounds of the tapped view
        fun started(intent: Intent) = intent.apply { sourceBounds = null }.toUri(0)
        listen.performClick()
        assertEquals(AudioService.createArticleTtsPlayIntent(app, "2000001").toUri(0), started(shadowOf(app).nextStartedService))
        save.performClick()
        assertEquals(SaveArticleIntentService.createIntent(app, "2000001").toUri(0), started(shadowOf(app).nextStartedService))
        share.performClick()
        val shared = shadowOf(app).nextStartedActivity
        assertEquals("2000001", shared.notificationArticleId)
        assertEquals(true, shared.getBooleanExtra("NOTIFICATION_SHARE", false))

        // a tap goes to the launch screen, which opens the article
        val launch = tap(notification)
        assertEquals(LaunchActivityPortrait::class.java.name, launch.component?.className)
        assertEquals("2000001", launch.notificationArticleId)
        val stack = Robolectric.buildActivity(LaunchActivityPortrait::class.java, launch).create().get().launchActivityStack(null)
        assertEquals(ArticlePortraitAt("2000001"), stack.last().let { ArticlePortraitAt(it.articleId.value, it.component?.className) })
    }

    @Test
    fun aViewMessageOpensTheFrontScreenAtTheNamedPage() {
        val koin = AnalyticsKoin.start()
        val notification = push("tag" to "view", "viewName" to "uusimmat", "SPNS-Message-Text" to "Uusimmat+uutiset")

        val expected = koin.get<ComponentProvider>().createFrontActivityIntentByName(app, "uusimmat")
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        assertEquals(expected.toUri(0), tap(notification).toUri(0))
    }

    private data class ArticlePortraitAt(val id: String, val activity: String? = ArticleActivityPortrait::class.java.name)
}
