/*
 * Title delegate for the level-10 body subtitle layout, handing its section title view to the
 * shared title delegate base class.
 */
package fi.hs.android.article.delegate

import android.widget.TextView

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleBodySubtitle10Binding

class ArticleBodySubtitle10Delegate(
    wrapper: Wrapper,
) : ArticleTitleDelegate<ArticleBodySubtitle10Binding>(ArticleBodySubtitle10Binding::inflate, wrapper) {
    override fun ArticleBodySubtitle10Binding.getTitleView(): TextView {
        return bodySectionTitle
    }
}
