package fi.selbenix.common.appconfig

import android.content.Context
import android.net.Uri
import fi.selbenix.common.R
import java.net.URL

/**
 * The appconfig URL of the app: R.string.richiecommon_appconfig_url with the query that names
 * the app (bundle identifier, its version name and code, and the device type).
 */
object UrlProvider {
    private var appconfigUrl: URL? = null

    @JvmStatic
    fun configure(context: Context, bundleIdentifier: String) {
        appconfigUrl = appconfigUrl(context, bundleIdentifier)
    }

    @JvmStatic
    fun getAppconfigUrl(): URL = appconfigUrl ?: throw IllegalStateException("UrlProvider is not configured")

    @JvmStatic
    fun appconfigUrl(context: Context, bundleIdentifier: String): URL {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        val url = Uri.parse(context.getString(R.string.richiecommon_appconfig_url)).buildUpon()
            .appendQueryParameter("bundle_identifier", bundleIdentifier)
            .appendQueryParameter("client_version", info.versionName ?: "")
            .appendQueryParameter("build_version", info.versionCode.toString())
            .appendQueryParameter("device_type", context.getString(R.string.richiecommon_device_type))
            .build()
        return URL(url.toString())
    }
}
