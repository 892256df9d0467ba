package fi.hs.android.common.ui

import android.content.Intent
import android.net.Uri
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.model.Target
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.common.api.providers.ComponentProvider
import org.koin.android.ext.android.get

/**
 * Opens the teaser: its article in the article screen, or its url in a viewer.
 */
fun SnapActivity.showOrLaunchArticle(teaser: Teaser) = startActivity(
    when (val target = teaser.target) {
        is Target.Url -> Intent(Intent.ACTION_VIEW, Uri.parse(target.url))
        is Target.ArticleId -> get<ComponentProvider>()
            .createArticleActivityIntent(this, target.articleId, ArticleSource.Builder.OTHER().build())
    }
)
