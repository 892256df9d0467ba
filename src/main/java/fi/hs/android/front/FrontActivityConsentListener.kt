package fi.hs.android.front

import android.app.Activity
import android.view.View
import com.fenravo.android.pass
import fi.hs.android.common.api.providers.ConsentListener

internal class FrontActivityConsentListener(private val frontActivity: FrontActivity) : ConsentListener {

    /**
     * Starts the check-consent activity whenever the UI is ready. showAppConsents and view are not
     * consulted.
     */
    override fun onConsentUIReady(activity: Activity, showAppConsents: Boolean, view: View) {
        frontActivity.startActivity(frontActivity.componentProvider.createCheckConsentActivityIntent(frontActivity))
    }

    override fun onConsentUIFinished(view: View) = cancel()

    override fun onError() = cancel()

    fun cancel() {
        pass
    }
}
