package fi.hs.android.linkpulse

import android.content.Context
import fi.hs.android.analytics.analyticsUrl
import fi.hs.android.analytics.R
import fi.hs.android.common.api.analytics.LinkPulse
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.Article
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * LinkPulse page-view tracking: each article or section view is recorded for the app's site with
 * its page URL and login state. The views are written to the log only; no tracker host is called.
 */
fun linkPulse(context: Context, safe: Safe): LinkPulse = object : LinkPulse {
    private val siteId = context.getString(R.string.analytics_site_id)

    override fun sendArticleView(article: Article) =
        pageView("article", article.analyticsMetadata)

    override fun sendSectionView(analyticsMetadata: AnalyticsMetadata) =
        pageView("section", analyticsMetadata)

    private fun pageView(type: String, metadata: AnalyticsMetadata) {
        logger.info { "LinkPulse $type view: site=$siteId, url=${metadata.analyticsUrl(false)}, loggedIn=${safe.isLoggedIn}" }
    }
}

/**
 * Used while LinkPulse is switched off: records nothing.
 */
fun dummyLinkPulse(): LinkPulse = object : LinkPulse {
    override fun sendArticleView(article: Article) = Unit

    override fun sendSectionView(analyticsMetadata: AnalyticsMetadata) = Unit
}
