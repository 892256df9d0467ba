/*
 * Base activity for in-app purchase feedback screens. Subclasses pick the fragment in
 * updateDisplayedFragment, which runs on creation and again whenever updateIntentAndRefresh
 * supplies a new intent. Back presses are ignored, so the screen ends through closeActivity, which
 * sets the result first, or when the app stays in the background long enough.
 */
package fi.hs.android.inapppurchase.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.fenravo.android.FenravoApplication
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.ui.SnapActivity
import org.koin.android.ext.android.inject

abstract class IapFeedbackActivity : SnapActivity(R.layout.iap_base_activity) {

    internal val analytics: Analytics by inject()
    internal val safeManager: SafeManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateDisplayedFragment()
    }

    override fun onLongBackground() {
        super.onLongBackground()
        finish()
    }


    abstract fun updateDisplayedFragment()

    /**
     * setIntent must come first, so that updateDisplayedFragment reads the new intent rather than
     * the old one.
     */
    fun updateIntentAndRefresh(newIntent: Intent) {
        setIntent(newIntent)
        updateDisplayedFragment()
    }

    override fun onBackPressed() {
        // disable back
    }

    fun closeActivity(isSuccessful: Boolean) {
        setResult(if (isSuccessful) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    fun openGooglePlaySubscriptionsApp() {
        with(Intent(Intent.ACTION_VIEW)) {
            // With an active product id, the deep link is filled in with that id and the package
            // name; with none, the general subscriptions link is used instead.
            val productId = (application as FenravoApplication).inAppPurchaseManager?.currentlyActivePurchaseProductId
            data = Uri.parse(
                productId?.let {
                    getString(
                        R.string.in_app_purchase_google_play_subscriptions_link_deep,
                        it,
                        applicationContext.packageName
                    )
                } ?: getString(R.string.in_app_purchase_google_play_subscriptions_link)
            )
            startActivity(this)
        }
    }
}
