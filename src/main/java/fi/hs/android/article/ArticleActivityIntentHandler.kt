/*
 * Turns incoming deep links into article-screen intents. Links whose host is "article" take the
 * article id from the first path segment, send a link event and open the article with an app-link
 * source. Any other link has its article id extracted from the view action's path by
 * BoaLinkHandling. Both branches build the intent with ArticleActivity.createIntent.
 */
package fi.hs.android.article

import android.content.Context
import android.content.Intent
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.databinding.SnapNoLayoutDeepLinkActivity
import fi.hs.android.common.utils.BoaLinkHandling
import fi.hs.android.common.utils.getActionViewData

class ArticleActivityIntentHandler : SnapNoLayoutDeepLinkActivity() {

    override fun getDeepLinkIntent(
        context: Context,
        intent: Intent
    ): Intent? {
        return when (intent.data?.host) {
            "article" -> {
                // A missing first path segment makes this branch return null instead of an intent.
                intent.data?.pathSegments?.getOrNull(0)
                    ?.let { unsafeArticleId ->
                        logger.info("URL scheme link to article page. articleId = $unsafeArticleId")
                        sendLinkEvent(intent, unsafeArticleId)
                        ArticleActivity.createIntent(
                            context = context,
                            settings = settings,
                            articleId = unsafeArticleId,
                            source = ArticleSource.Builder.APP_LINK(supportReferrer).build()
                        )
                    }
            }

            else -> {
                val deepLinkArticleId = intent.getActionViewData()
                    ?.path
                    ?.let { BoaLinkHandling.getArticleIdFromUrl(it) }
                // Unlike the "article" branch, an id that cannot be resolved here throws instead
                // of returning null.
                deepLinkArticleId
                    ?.let { articleId ->
                        logger.info { "App link to article page. articleId = $articleId" }
                        ArticleActivity.createIntent(
                            context = context,
                            settings = settings,
                            articleId = articleId,
                            source = ArticleSource.Builder.APP_LINK(supportReferrer).build()
                        )
                    }
                    ?: throw RuntimeException("Deep link article id is missing")
            }
        }
    }
}
