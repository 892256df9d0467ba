/*
 * Shows one edition article in the pager, finding it by article id in the edition that
 * EditionDatabase loads for the editionId argument. The loading observable is fixed at false.
 * Swipe refresh is turned off in onViewCreated, and onRefresh does nothing. createFragment sets
 * both the article id and the edition id on a new instance.
 */
package fi.hs.android.edition.article

import android.os.Bundle
import android.view.View
import com.fenravo.android.extensions.argumentString
import fi.hs.android.article.AbstractArticleViewFragment
import fi.hs.android.article.setArguments
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.toEditionId
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.DataBindingComponentsProvider
import fi.hs.android.database.EditionDatabase
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import org.koin.android.ext.android.inject

class EditionArticleViewFragment : AbstractArticleViewFragment(isInMagazine = true) {

    private val db: EditionDatabase by inject()
    private val bindingComponentsProvider: DataBindingComponentsProvider by inject()
    private var editionId: EditionId by argumentString().toEditionId()

    /**
     * A success without a matching article becomes NoDataError carrying the edition's reload, and
     * a failure passes through unchanged.
     */
    override val article: Observable<DbResult<Article>> by lazy {
        db.getEdition(editionId).map { result ->
            when (result) {
                is DbResult.Success -> result.value.articles
                        .firstOrNull { article ->
                            article.id == articleId.value
                        }
                        ?.let { article -> result.map { article } }
                        ?: DbResult.Failure.NoDataError(reload = result.reload)

                is DbResult.Failure -> result
            }
        }
    }

    override val isArticleLoadingObservable = immutableObservable(false)

    override val dataBindingComponent by lazy {
        bindingComponentsProvider.createForEdition(editionId)
    }

    override var useToolbarFiller: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super.onViewCreated, so it overrides whatever state the base view set
        // for swipeRefresh.
        swipeRefresh.isEnabled = false
    }

    /** Refreshing is disabled for edition articles. */
    override fun onRefresh() {}

    /**
     * Appends the article's main header on success and the result itself otherwise; reading
     * article.value triggers the lazy database lookup.
     */
    override fun toString(): String = super.toString() +
            " ${article.value.let { if (it is DbResult.Success) "Article[${it.value.mainHeader}]" else it }}"

    companion object {
        fun createFragment(articleId: ArticleId, editionId: EditionId): EditionArticleViewFragment =
                EditionArticleViewFragment().setArguments(articleId).apply {
                    this.editionId = editionId
                }
    }

}
