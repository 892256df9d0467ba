/*
 * Opens a URL in a Custom Tab that shows the page title. The toolbar and secondary toolbar colours
 * come from app resources, and the java.net.URL is converted to a Uri through its string form.
 */
package fi.selbenix.common.ui

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import fi.selbenix.common.R
import java.net.URL

object CustomTabLauncher {
    fun openWebView(activity: Activity, url: URL) {
        val builder = CustomTabsIntent.Builder().apply {
            setToolbarColor(activity.resources.getColor(R.color.richieCommonCustomTabToolbarColor))
            setSecondaryToolbarColor(activity.resources.getColor(R.color.richieCommonCustomTabSecondaryToolbarColor))
            setShowTitle(true)
        }

        val customTabsIntent = builder.build()

        customTabsIntent.launchUrl(activity, Uri.parse(url.toString()))
    }
}
