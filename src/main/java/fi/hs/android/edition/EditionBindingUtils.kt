/*
 * Opens the article view when an edition teaser is clicked; the static method can be called from
 * data binding layouts.
 */
package fi.hs.android.edition

import android.view.View
import com.fenravo.android.extensions.activity
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.edition.article.EditionArticleActivity
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

object EditionBindingUtils {
    @JvmStatic
    fun onEditionClick(
        v: View,
        settings: Settings,
        editionId: EditionId?,
        articleId: String?
    ) {
        val activity = v.activity
        // All three values are needed; if any is missing, only a warning is logged. The article is
        // started for a result with REQUEST_CODE_FOR_ARTICLE, so EditionActivity can jump to the
        // article's section on return.
        if (activity != null && editionId != null && articleId != null) {
            activity.startActivityForResult(
                EditionArticleActivity.getActivityLaunchIntent(
                    context = activity,
                    settings = settings,
                    id = editionId,
                    articleId = articleId,
                    source = ArticleSource.Builder.MAGAZINE.build()
                ),
                REQUEST_CODE_FOR_ARTICLE
            )
        } else {
            logger.warn { "onEditionClick: activity, edition id or article id missing" }
        }
    }
}
