/*
 * Helpers that derive individual personalization analytics values from remote config, the
 * signed-in profile, the display and the clock. Each is a standalone function called while the
 * article view parameters are built.
 */
package fi.hs.android.analytics.personalization

import android.content.Context
import com.fenravo.android.extensions.size
import com.fenravo.android.extensions.takeUnlessBlank
import com.fenravo.android.extensions.width
import com.fenravo.android.extensions.windowManager
import com.fenravo.android.time.milliseconds
import fi.hs.android.analytics.R
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.safe.model.entitlements

/**
 * Returns null if the source has no page id or no page with that id exists in the config.
 */
fun RemoteConfig.splitTestVariant(source: ArticleSource): String? {
    val sourcePageId = source.pageId ?: return null
    return pages.pageById(sourcePageId)?.splitTestVariant
}

fun Safe.subscriptions(): List<String> {
    // Returns the keys of the profile's entitlements, or an empty list when there is no profile.
    return userProfile?.entitlements.orEmpty().map { it.key }
}

fun Context.viewportSize(): String {
    // Buckets the default display's pixel width. For example, 480 gives "tiny", 800 gives "medium"
    // and 1080 gives "large".
    val px = windowManager.defaultDisplay.size.width

    return when {
        px <= 480 -> "tiny"
        px <= 768 -> "small"
        px <= 1024 -> "medium"
        else -> "large"
    }
}

fun Context.getAnalyticsBrand(): String =
    getString(R.string.analytics_site_id).takeUnlessBlank()
        ?: throw RuntimeException("site_brand not configured for brand")

fun getDeviceTime() =
    System.currentTimeMillis().milliseconds.toSeconds
