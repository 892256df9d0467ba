package fi.hs.android.common

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * Sorts a link by what it points to on the site: an article (its id), a search (its query), a
 * series page, the most read page, another page of the site, or a link that is not the site's.
 * The matching branch gives the result.
 */
fun parseHsUrl(
    url: String,
    urlArticle: (articleId: String) -> Boolean,
    urlSearch: (query: String?) -> Boolean,
    urlSeries: (url: String) -> Boolean,
    urlMostRead: (url: String) -> Boolean,
    urlUnknown: (url: String) -> Boolean,
    urlNotRelevantForApp: (url: String) -> Boolean,
): Boolean {
    val articleId = Regex("https?://www\\.hs\\.fi/.*art-(\\d+)\\.").find(url)?.groupValues?.get(1)
    return when {
        !url.matches(Regex("https?://www\\.hs\\.fi(/.*)?")) -> urlNotRelevantForApp(url)
        !articleId.isNullOrEmpty() -> urlArticle(articleId)
        url.matches(Regex("https?://www\\.hs\\.fi/haku.*")) -> urlSearch(
            Regex("query=([^&]*)").find(url)?.groupValues?.get(1)
                ?.let {
                    try {
                        URLDecoder.decode(it, StandardCharsets.UTF_8.name()).trim()
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                }
        )
        url.matches(Regex("https?://www\\.hs\\.fi/sarja/.*")) -> urlSeries(url)
        url.matches(Regex("https?://www\\.hs\\.fi/luetuimmat.*")) -> urlMostRead(url)
        else -> urlUnknown(url)
    }
}
