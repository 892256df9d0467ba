/*
 * Builds the head row that marks a live-followed article. data derives its flag from the article,
 * and binding hands the resulting Data to the layout unchanged.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadLiveNotificationBinding
import fi.hs.android.common.api.model.Article

/**
 * The "live" mark of an article that is followed live.
 */
class ArticleHeadLiveNotificationDelegate(wrapper: Wrapper) :
    ArticleDefaultDelegate<ArticleHeadLiveNotificationBinding>(ArticleHeadLiveNotificationBinding::inflate, wrapper) {

    /**
     * Only whether liveArticle is null matters; nothing inside the live data is read here.
     */
    override fun data(article: Article, id: Any) = defaultData(article, id, article.liveArticle != null)

    override fun onBindData(binding: ArticleHeadLiveNotificationBinding, data: Data) {
        binding.data = data
    }
}
