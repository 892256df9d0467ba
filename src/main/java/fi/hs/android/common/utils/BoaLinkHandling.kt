/*
 * Pulls article ids and search queries out of link strings, each taking the first capture group of
 * the first regex match. The Intent extensions pass data on only for ACTION_VIEW intents.
 */
package fi.hs.android.common.utils

import android.content.Intent
import android.net.Uri
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

object BoaLinkHandling {

  fun getArticleIdFromDeepLink(deepLink: String) = getRegexFromUrl("/article/(\\d+)", deepLink)

  fun getArticleIdFromUrl(url: String): String? = getRegexFromUrl("/.*/art-(\\d+)\\.html", url)

  /**
   * The greedy capture must end in a character other than '/', so "query=cats/" yields "cats";
   * text that is not valid percent-encoding gives null.
   */
  fun getSearchQueryFromUrl(url: String): String? =
    getRegexFromUrl("query=(.*[^/])", url)?.let {
      try { URLDecoder.decode(it, StandardCharsets.UTF_8.name()).trim() } catch (e: IllegalArgumentException) { null }
    }

  fun getRegexFromUrl(pattern: String, url: String): String? =
    Regex(pattern).find(url)?.groupValues?.get(1)
}

fun Intent.getActionViewData(): Uri? = if (action == Intent.ACTION_VIEW) data else null

fun Intent.getActionViewPath(): String? = getActionViewData()?.path

fun Intent.getAppSearchData(): String? = getActionViewData()?.toString()?.let { BoaLinkHandling.getSearchQueryFromUrl(it) }
