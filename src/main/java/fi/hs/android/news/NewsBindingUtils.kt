/*
 * Wires click handling and embedded HTML for news teaser views. NewsBindingUtils installs click
 * listeners that forward to an injected action. It also places an IFrame web view into a layout,
 * reusing the one the data already holds or creating and configuring a new one. The top-level
 * functions report the teaser click and analytics, build either a URL view intent or an article
 * intent, and start that activity.
 */
package fi.hs.android.news

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.fenravo.android.extensions.gone
import com.fenravo.android.extensions.removeFromParent
import com.fenravo.android.extensions.setTo
import com.fenravo.android.extensions.visible
import com.fenravo.android.state.tracker
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.IFrame
import fi.hs.android.common.api.model.Target
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.common.api.network.UrlUtils
import mu.KotlinLogging

class NewsBindingUtils(
    private val urlUtils: UrlUtils,
    private val onArticleClickAction: (View, NewsSegment.Data) -> Unit
) {
    /**
     * Null data installs nothing, so any listener set earlier stays on the view.
     */
    fun onArticleClick(v: View, data: NewsSegment.Data?) {
        data?.also { v.setOnClickListener { onArticleClickAction(it, data) } }
    }

    /**
     * With no ingress IFrame the layout is hidden. Otherwise the data's web view is reused, or a
     * new one is created, and only a new one is passed through EmbedHtmlWebViewSetup.
     */
    fun embedHtml(layout: ViewGroup, data: NewsSegment.Data) {
        data.ingressIFrame?.let { iframe ->
            (getExistingWebView(data, layout.context) ?: createWebView(urlUtils, layout.context, iframe).setTo(
                EmbedHtmlWebViewSetup(
                    data
                )
            )
                ).let {
                // Only move the web view if it is not already attached to this layout
                (if (it.parent == layout) null else it)?.removeFromParent()?.also {
                    // Adding a view that still has a parent throws, which is why it is removed
                    // from its old parent first.
                    layout.addView(it)
                    it.requestLayout()
                }
            }
            layout.visible()
        } ?: layout.gone()
    }

}

private val logger = KotlinLogging.logger {}

/**
 * Unlike the class method, this sets a listener only when the item is a Teaser with a target, and
 * the click opens that target as a related article.
 */
fun onArticleClick(v: View, data: NewsSegment.Data?) {
    data?.also {
        (data.laneItem as? Teaser)?.target?.let { target ->
            v.setOnClickListener { onRelatedArticleClickAction(it, data, target) }
        }
    }
}

/**
 * Returns null when the data holds no web view; otherwise it sets the web view's baseContext to
 * the given context so the view can be reused.
 */
fun getExistingWebView(data: NewsSegment.Data, context: Context) = data.ingressWebView?.apply { baseContext = context }

/**
 * The aspect ratio comes from the IFrame, and the loaded URL has cookie consent added by UrlUtils.
 */
fun createWebView(urlUtils: UrlUtils, context: Context, iframe: IFrame): IFrameWebView =
    IFrameWebView(context)
        .apply { setAspectRatio(iframe.ratio) }
        .apply { loadUrl(urlUtils.addCookieConsent(iframe.src)) }

/**
 * Any exception, such as no activity being able to handle the intent, is logged and reported
 * rather than thrown.
 */
fun onRelatedArticleClickAction(view: View, data: NewsSegment.Data, target: Target) {
    try {
        data.onTeaserClicked(data.laneItem.id)

        // Article targets open as related articles: a copy of the source has its referrer emptied
        // and isRelated set.
        val intent = when (target) {
            is Target.Url -> Intent(Intent.ACTION_VIEW, Uri.parse(target.url))
            is Target.ArticleId -> data.componentProvider.createArticleActivityIntent(
                view.context,
                articleId = target.articleId,
                source = data.articleSource
                    .copy(referrer = "", isRelated = true)
                    .build(data.laneItem.peAnalyticsMetadata),
            )
        }

        view.context.startActivity(intent)
    } catch (ex: Exception) {
        logger.error(ex, RelatedArticleClickErrorLog)
        tracker.logException(ex)
    }
}

/**
 * Does nothing when the data has no article id list; article targets open with the full list of
 * ids.
 */
fun onArticleClickAction(context: Context, analytics: Analytics, data: NewsSegment.Data) {
    val articles = data.articleIds
    if (articles != null) {
        val teaser = data.laneItem
        val page = data.page

        // One-based position of the teaser in the article list, 0 when not found or for URL targets
        val index = when (val target = teaser.target) {
            is Target.Url -> -1
            is Target.ArticleId -> articles.indexOfFirst { it.value == teaser.id }
        } + 1
        data.onTeaserClicked(teaser.id)
        // For example, a teaser matching the third id gives indexOfFirst 2 and sends "3", while a
        // missing id sends "0". A null page sends an empty string.
        data.sendAnalyticsEvent(page?.name ?: "", "", index.toString())

        // Opens from the saved-articles feed also send a separate ui-action event through the
        // passed-in Analytics.
        if (page?.isFeed(RemoteConfig.Page.FeedType.SAVED_ARTICLES) == true) {
            analytics.sendEvent("ui-action", "click", "open_article_from_saved_articles_list")
        }

        context.startActivity(
            when (val target = teaser.target) {
                is Target.Url -> Intent(Intent.ACTION_VIEW, Uri.parse(target.url))
                is Target.ArticleId -> data.componentProvider.createArticleActivityIntent(
                    context,
                    articleId = target.articleId,
                    source = data.articleSource.build(teaser.peAnalyticsMetadata),
                    articleIds = articles.map { article -> article.value },
                )
            }
        )
    }
}
