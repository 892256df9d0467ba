package fi.hs.android.mediagallery

import androidx.fragment.app.FragmentManager
import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.model.Article
import info.ljungqvist.yaol.Observable

/**
 * The gallery of an online article, read from the article database (the article is already loaded
 * when its gallery opens).
 */
class NormalMediaAdapterFactory(
    articleDb: ArticleDatabase,
    private val articleId: String,
) : MediaAdapterFactory() {

    override val observable: Observable<Article> = articleDb.getArticle(articleId).observable()

    override fun getAdapter(fragmentManager: FragmentManager, observable: Observable<out Article>): MediaAdapter =
        MediaAdapter.createNormal(fragmentManager, observable, articleId)
}
