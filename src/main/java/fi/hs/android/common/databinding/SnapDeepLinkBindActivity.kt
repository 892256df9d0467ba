/*
 * Base activity for screens that open from VIEW deep links. On the very first launch (launchCount
 * 0), onCreate forwards the deep link through the launch activity and finishes. Otherwise, it
 * converts each ACTION_VIEW intent with getDeepLinkIntent, from onCreate or onNewIntent. The
 * converted intent is then either started or set as this activity's intent, depending on
 * launchIntent. A back press from a deep-linked task root then opens the front activity.
 */
package fi.hs.android.common.databinding

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.databinding.ViewDataBinding

import fi.hs.android.common.api.providers.ComponentProvider

import mu.KotlinLogging

import org.koin.android.ext.android.inject

abstract class SnapDeepLinkBindActivity<B : ViewDataBinding> : SnapBindActivity<B>() {

    private var launchedFromDeepLink = false

    open val launchIntent: Boolean = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (settings.launchCount == 0) {
            logger.debug { "onCreate(): First launch -> launch the app before passing intent" }
            getDeepLinkIntent(this, intent)?.let { startActivity(componentProvider.createLaunchActivityIntentWithDeepLink(this, it)) }
            finish()
        } else {
            handleIntentAction(intent)
        }
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntentAction(intent)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // after back action is performed, if task root and launched from deep link, navigate user to
        // front page activity.
        if (isTaskRoot && launchedFromDeepLink) startActivity(componentProvider.createFrontActivityIntent(this))
    }

    abstract fun getDeepLinkIntent(context: Context, intent: Intent): Intent

    fun handleIntentAction(intent: Intent) {
        if (intent.action == Intent.ACTION_VIEW) {
            // Remembered so that onBackPressed can send the user to the front page.
            launchedFromDeepLink = true
            val deepLinkIntent = getDeepLinkIntent(this, intent)

            // If true, the converted intent starts a new activity. Otherwise it replaces this
            // activity's intent, so later getIntent calls see it.
            if (launchIntent) startActivity(deepLinkIntent)
            else setIntent(deepLinkIntent)
        }
    }

    val componentProvider: ComponentProvider by inject()
}

private val logger = KotlinLogging.logger {}
