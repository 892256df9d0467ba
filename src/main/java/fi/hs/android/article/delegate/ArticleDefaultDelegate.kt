package fi.hs.android.article.delegate

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.common.api.model.Article
import fi.hs.android.recyclerviewsegment.Visibility

/**
 * A row that shows a part of the article itself; subclasses decide in [data] when it is visible.
 */
abstract class ArticleDefaultDelegate<B : ViewDataBinding>(
    inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
    wrapper: Wrapper
) : ArticleDelegate<ArticleDefaultDelegate.Data, B>(inflater, wrapper) {

    interface Data : ArticleDelegate.ArticleData, Visibility

    /**
     * Visible by default.
     */
    open fun data(article: Article, id: Any): Data = defaultData(article, id)
}

fun defaultData(article: Article, id: Any, hasByLine: Boolean): ArticleDefaultDelegate.Data =
    DefaultData(article, id, hasByLine)

/**
 * Shorthand that assumes a byline is present.
 */
fun defaultData(article: Article, id: Any): ArticleDefaultDelegate.Data =
    DefaultData(article, id, true)
