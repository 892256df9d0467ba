package fi.selbenix.common

import android.content.Context
import android.content.Intent
import android.net.Uri

object CommonIntentLauncher {
    /** Opens the URL in whatever app handles it; a URL nothing handles is only logged. */
    @JvmStatic
    fun openUrl(url: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Helpers.isIntentAvailable(context, intent)) {
            context.startActivity(intent)
        } else {
            Log.warn("No activity for URL: $url")
        }
    }
}
