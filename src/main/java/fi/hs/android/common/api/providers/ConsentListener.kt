/*
 * Receives consent UI callbacks: ready with its view and app-consent flag, finished with the view,
 * or an error.
 */
package fi.hs.android.common.api.providers

import android.app.Activity
import android.view.View

interface ConsentListener {
    fun onConsentUIReady(activity: Activity, showAppConsents: Boolean, view: View)
    fun onConsentUIFinished(view: View)
    fun onError()
}
