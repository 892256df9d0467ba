/*
 * Binds the subscribers-only note. data takes its flag straight from the article, and binding
 * hands the Data to the layout unchanged.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticlePremiumSubscribersNoteBinding
import fi.hs.android.common.api.model.Article

/**
 * The note that the article is for subscribers, shown on paid articles.
 */
class ArticlePremiumSubscribersNoteDelegate(wrapper: Wrapper) :
    ArticleDefaultDelegate<ArticlePremiumSubscribersNoteBinding>(ArticlePremiumSubscribersNoteBinding::inflate, wrapper) {

    /**
     * The condition is showDiamond alone; no other field of the article is consulted.
     */
    override fun data(article: Article, id: Any) = defaultData(article, id, article.showDiamond)

    override fun onBindData(binding: ArticlePremiumSubscribersNoteBinding, data: Data) {
        binding.data = data
    }
}
