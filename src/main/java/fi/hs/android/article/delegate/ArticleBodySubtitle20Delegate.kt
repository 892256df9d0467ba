/*
 * Title delegate for the level-20 body subtitle layout, handing its section title view to the
 * shared title delegate base class.
 */
package fi.hs.android.article.delegate

import android.widget.TextView

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleBodySubtitle20Binding

class ArticleBodySubtitle20Delegate(
    wrapper: Wrapper,
) : ArticleTitleDelegate<ArticleBodySubtitle20Binding>(ArticleBodySubtitle20Binding::inflate, wrapper) {
    override fun ArticleBodySubtitle20Binding.getTitleView(): TextView {
        return bodySectionTitle
    }
}
