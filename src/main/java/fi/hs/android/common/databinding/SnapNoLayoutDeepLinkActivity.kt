package fi.hs.android.common.databinding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.ui.SnapNoLayoutActivity
import org.koin.android.ext.android.inject

/**
 * Opens the screen of a deep link and finishes. On the first launch of the app the link goes
 * through the launch activity, as in [SnapDeepLinkBindActivity].
 */
abstract class SnapNoLayoutDeepLinkActivity : SnapNoLayoutActivity() {

    val componentProvider: ComponentProvider by inject()

    abstract fun getDeepLinkIntent(context: Context, intent: Intent): Intent?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getDeepLinkIntent(this, intent)?.let { deepLinkIntent ->
            if (settings.launchCount == 0) {
                logger.debug { "onCreate(): First launch -> launch the app before passing intent" }
                startActivity(componentProvider.createLaunchActivityIntentWithDeepLink(this, deepLinkIntent))
            } else {
                startActivity(deepLinkIntent)
            }
        }
        finish()
    }
}
