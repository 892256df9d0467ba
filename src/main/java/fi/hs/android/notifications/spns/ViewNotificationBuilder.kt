package fi.hs.android.notifications.spns

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.zallavex.spns.client.android.SPNSMessage

import fi.hs.android.common.api.providers.ComponentProvider

/**
 * A notification that opens the front screen at the page named by the message's "viewName".
 */
internal class ViewNotificationBuilder(
    private val componentProvider: ComponentProvider,
    private val viewName: String
) : DefaultNotificationBuilder() {

    override fun getContentIntent(context: Context, message: SPNSMessage): PendingIntent = createPendingIntent(
        context,
        componentProvider.createFrontActivityIntentByName(context, viewName)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
