/*
 * Turns article analytics metadata into a lowercase, whitespace-free page path used as an
 * analytics URL.
 */
package fi.hs.android.analytics

import com.fenravo.android.extensions.takeUnlessBlank
import fi.hs.android.common.api.model.AnalyticsMetadata
import java.util.Locale

fun AnalyticsMetadata.analyticsUrl(fromNotification: Boolean): String {
    // From a notification, fullUrl is used unless blank, else "category/pageId". Otherwise a
    // leading empty element gives a leading slash, e.g. [news, sport] becomes "/news/sport".
    val pageUrl = if (fromNotification) fullUrl?.takeUnlessBlank() ?: "$fullCategory/$pageId"
    else (listOf("") + sectionHierarchy).joinToString("/")

    // Locale.US keeps lowercasing the same on every device locale. ä and å fold to a, ö to o, and
    // all whitespace is removed.
    return pageUrl.lowercase(Locale.US)
        .replace("ä", "a")
        .replace("ö", "o")
        .replace("å", "a")
        .replace("\\s".toRegex(), "")
}
