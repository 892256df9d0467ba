/*
 * Builds user-agent strings that end with an app suffix of the form "snap-app
 * <name>/<versionName>[<versionCode>]".
 */
package fi.hs.android.common.network

import android.content.Context
import android.os.Build
import android.webkit.WebView
import com.fenravo.android.extensions.getAppVersionCode
import com.fenravo.android.extensions.getAppVersionName
import fi.hs.android.common.R

/**
 * Appends the suffix to the JVM's http.agent property. When that property is null, it falls back
 * to the suffix followed by the device maker, model and Android release.
 */
fun Context.getDefaultUserAgent(): String =
    System.getProperty("http.agent")?.let { addSuffix(it) }
        ?: "${getUserAgentSuffix()} (${Build.MANUFACTURER} ${Build.MODEL}; Android ${Build.VERSION.RELEASE})"

fun WebView.getUserAgent(): String {
    val defaultUserAgentString = settings.userAgentString
    return context.getWebViewAgentAppName().let {
        // If the WebView agent already contains the app name, it is kept as is, so the suffix is
        // never added twice.
        if (defaultUserAgentString.contains(it)) {
            defaultUserAgentString
        } else {
            null
        }
    } ?: context.addSuffix(defaultUserAgentString)
}

fun Context.getUserAgentSuffix() =
    "snap-app ${getWebViewAgentAppName()}/${getAppVersionName()}[${getAppVersionCode()}]"

fun Context.getWebViewAgentAppName() =
    getString(R.string.web_view_agent_app_name)

fun Context.addSuffix(userAgent: String) = userAgent + " " + getUserAgentSuffix()
