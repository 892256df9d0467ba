/*
 * Base screen for both consent flows. On creation it looks up a root container and a progress bar,
 * then lets the subclass start the injected ConsentProvider with one shared listener. That
 * listener adds the provider's view full size into the root and hides the progress bar. It
 * finishes the activity when that UI ends or reports an error.
 */
package fi.hs.android.consent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.fenravo.android.extensions.gone
import fi.hs.android.common.api.providers.ConsentListener
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.ui.SnapActivity
import org.koin.android.ext.android.inject

abstract class ConsentActivity(layoutId: Int) : SnapActivity(layoutId) {

    companion object {
        fun createCheckIntent(context: Context) = Intent(context, CheckConsentActivity::class.java)
        fun createEditIntent(context: Context) = Intent(context, EditConsentActivity::class.java)
    }

    private val consentProvider: ConsentProvider by inject()
    private lateinit var rootLayout: ViewGroup
    private lateinit var progressBar: View

    /**
     * The callbacks read rootLayout and progressBar, which are lateinit, so they work only once
     * onCreate has assigned both views.
     */
    private val consentListener: ConsentListener = object : ConsentListener {
        override fun onConsentUIReady(activity: Activity, showAppConsents: Boolean, view: View) {
            rootLayout.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            progressBar.gone()
        }

        override fun onConsentUIFinished(view: View) {
            rootLayout.removeView(view)
            finish()
        }

        override fun onError() {
            finish()
        }
    }

    abstract fun launchConsents(consentProvider: ConsentProvider, consentListener: ConsentListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both views are looked up before launchConsents runs, because the listener may call back
        // as soon as the provider starts.
        rootLayout = findViewById(R.id.rootLayout)
        progressBar = findViewById(R.id.progressBar)

        useToolbarAsBack("")
        launchConsents(consentProvider, consentListener)
    }
}
