/*
 * Handles an incoming deep-link URI in an activity that shows no layout of its own. It branches on
 * the URI host. For "open" it starts the front activity for the first path segment and sends a
 * link event. For "notification" it builds and posts a local notification carrying that segment as
 * the article id. For "tag" it starts the launch activity for that tag. All of this runs inside
 * onCreate, and any exception is caught and logged so that finish() still runs.
 */
package fi.fenravo.snap.app

import android.os.Bundle
import com.fenravo.android.extensions.notificationManager
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.ui.SnapNoLayoutActivity
import fi.hs.android.notifications.spns.DelegatingPushNotificationBuilder
import fi.hs.android.notifications.spns.spnsMessage
import org.koin.android.ext.android.inject

class LinkCaptureActivity : SnapNoLayoutActivity() {

    val componentProvider: ComponentProvider by inject()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // Logs the link, its scheme, userInfo, host and path, then each path segment with its
            // index and each query parameter with its value; for example, path /123 logs
            // "[0]segment: 123". Without intent data, only "onCreate !" is logged.
            logger.debug(listOf("onCreate !").plus(intent.data?.let {
                listOf(
                    "link: ${it}", "scheme: ${it.scheme}", "userInfo: ${it.userInfo}", "host: ${it.host}", "path: ${it.path}"
                ).plus(it.pathSegments.mapIndexed { index: Int, segment: String? -> "[$index]segment: $segment" })
                    .plus("Query: ${it.query}").plus(it.queryParameterNames.map { param -> "[$param]param: ${it.getQueryParameter(param)}" })
            }.orEmpty()).joinToString("\n"))

            // Only the host selects the action, and each branch reads only the first path segment;
            // a URI with an empty path makes get(0) throw, which lands in the catch below.
            when (intent.data?.host) {
                "open" -> {
                    intent.data?.pathSegments?.get(0)?.let { articleId ->
                        startActivity(componentProvider.createFrontActivityIntentById(this, articleId))
                        sendLinkEvent(intent, articleId)
                    }
                }
                "notification" -> {
                    intent.data?.pathSegments?.get(0)?.let { articleId ->
                        logger.info { "Showing notification for article: $articleId" }
                        // The article id travels only in extraData under the key "articleId"; the
                        // alert text is a fixed literal.
                        val spnsMessage = spnsMessage(alertMessage = "empty", extraData = mapOf("articleId" to articleId))
                        val delegatingNotificationBuilder = DelegatingPushNotificationBuilder()
                        val notification = delegatingNotificationBuilder.buildNotification(applicationContext, spnsMessage)
                        // The notify id comes from the same builder's getNextId for this message,
                        // so id choice stays with the builder.
                        notificationManager.notify(delegatingNotificationBuilder.getNextId(spnsMessage), notification)
                    }
                }
                "tag" -> {
                    intent.data?.pathSegments?.get(0)?.let { tagId ->
                        logger.info { "Opening tag: $tagId" }
                        startActivity(componentProvider.createLaunchActivityIntentByTag(applicationContext, tagId))
                        sendLinkEvent(intent, tagId)
                    }
                }
                else -> logger.warn { "Unsupported link host: ${intent.data?.host}" }
            }
        } catch (ex: Exception) {
            // Catching here keeps a malformed link from crashing the activity before finish().
            logger.warn(ex) { "Failed to handle link" }
        }

        finish()
    }
}
