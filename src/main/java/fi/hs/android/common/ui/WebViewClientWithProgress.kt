/*
 * Shows and hides an optional progress bar as pages start and finish loading. Link clicks are
 * routed through parseHsUrl: article and search links open app activities built by the
 * ComponentProvider, and the other recognised kinds are consumed. A null URL, and links the parser
 * marks as not relevant for the app, are left for the WebView to load. Both
 * shouldOverrideUrlLoading overloads lead into one private method, so either API path behaves the
 * same. progressBar must be assigned by the caller; until then the progress calls do nothing.
 */
package fi.hs.android.common.ui

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.fenravo.android.pass
import fi.hs.android.common.parseHsUrl
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.providers.ComponentProvider

open class WebViewClientWithProgress(
    private val componentProvider: ComponentProvider,
    private val webView: WebView,
    private val progressType: ProgressType
) : WebViewClient() {

  /**
   * Stays null until set from outside. With PROGRESS_NONE it is never touched.
   */
  var progressBar: ProgressBar? = null

  enum class ProgressType {
    PROGRESS_NONE,
    PROGRESS_BAR
  }

  override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
    logger.debug { "onPageStarted: $url" }
    showProgress()
  }

  override fun onPageFinished(view: WebView, url: String) {
    logger.debug { "onPageFinished: $url" }
    hideProgress()
  }

  @TargetApi(Build.VERSION_CODES.N)
  override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
    return shouldOverrideUrlLoadingInternal(view.context, request.url.toString())
  }

  @Suppress("OverridingDeprecatedMember")
  override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean =
    view.context?.let { shouldOverrideUrlLoadingInternal(it, url) } ?: false

  private fun shouldOverrideUrlLoadingInternal(context: Context, url: String?): Boolean {
    // Note that if it's a HS URL the method reports it as handled, even if we weren't able to handle it.
    return if (url == null) false else parseHsUrl(
        url,
        urlArticle = { articleId -> launchArticle(context, articleId) },
        urlSearch = { searchQuery -> launchSearchActivityWithQuery(context, searchQuery) },
        urlSeries = { true },
        urlMostRead = { true },
        urlUnknown = { true },
        urlNotRelevantForApp = { false }
    )
  }

  /**
   * Returning true stops the WebView from loading the link itself.
   */
  private fun launchArticle(context: Context, articleId: String): Boolean {
    context.startActivity(
        componentProvider.createArticleActivityIntent(
            context,
            articleId,
            ArticleSource.Builder.ARTICLE_HTML_LINK.build()
        )
    )
    return true
  }

  private fun launchSearchActivityWithQuery(context: Context, searchQuery: String?): Boolean {
    // A null query becomes an empty string.
    context.startActivity(componentProvider.createSearchActivityIntent(context, searchQuery.orEmpty()))
    return true
  }

  private fun showProgress() {
    when (progressType) {
      ProgressType.PROGRESS_BAR -> {
        progressBar?.visibility = View.VISIBLE
      }
      ProgressType.PROGRESS_NONE -> {
        pass
      }
    }
  }

  private fun hideProgress() {
    when (progressType) {
      ProgressType.PROGRESS_BAR -> {
        // INVISIBLE keeps the bar's layout space, so the page does not shift when loading ends.
        progressBar?.visibility = View.INVISIBLE
      }
      ProgressType.PROGRESS_NONE -> {
        pass
      }
    }
  }
}
