/*
 * Article page that reads one article and its loading state from the injected ArticleDatabase by
 * articleId and builds its data binding component for the same id. All three are created lazily on
 * first access.
 */
package fi.hs.android.article

import com.fenravo.android.runInUi

import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.getReload
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.DataBindingComponentsProvider

import info.ljungqvist.yaol.Observable

import org.koin.android.ext.android.inject

class ArticleViewFragment : AbstractArticleViewFragment(false) {

    /**
     * Being lazy, the binding component is created on first use, with the articleId the fragment
     * has at that point.
     */
    override val dataBindingComponent: Any? by lazy { bindingComponentsProvider.createForArticle(articleId) }

    val articleDb: ArticleDatabase by inject()
    val bindingComponentsProvider: DataBindingComponentsProvider by inject()

    override val article: Observable<DbResult<Article>> by lazy {
        articleDb.getArticle(articleId)
    }

    override val isArticleLoadingObservable: Observable<Boolean> by lazy {
        articleDb.isArticleLoading(articleId)
    }

    override val useToolbarFiller = true

    /**
     * Shows the refresh spinner, calls the article's reload with true and triggers a segment
     * reload, all inside runInUi.
     */
    override fun onRefresh() {
        runInUi {
            swipeRefresh.isRefreshing = true
            article.getReload().invoke(true)
            segment.triggerReload()
        }
    }

    companion object {
        fun createFragment(articleId: ArticleId): ArticleViewFragment {
            // The returned fragment carries the id that the lazy article, loading-state and
            // binding properties later read.
            return ArticleViewFragment().setArguments(articleId)
        }
    }
}
