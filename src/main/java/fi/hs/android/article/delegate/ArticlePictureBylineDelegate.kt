/*
 * Binds the photographer line of the main picture. data derives its flag from the picture, and
 * binding hands the Data to the layout unchanged.
 */
package fi.hs.android.article.delegate

import com.fenravo.android.extensions.isNotNullOrBlank
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadPictureBylineBinding
import fi.hs.android.common.api.model.Article

/**
 * The photographer of the main picture, shown when the picture names one.
 */
class ArticlePictureBylineDelegate(wrapper: Wrapper) :
    ArticleDefaultDelegate<ArticleHeadPictureBylineBinding>(ArticleHeadPictureBylineBinding::inflate, wrapper) {

    /**
     * When the article has no main picture, the safe call yields null. That null goes to the same
     * blank check as a missing photographer.
     */
    override fun data(article: Article, id: Any) =
        defaultData(article, id, article.mainPicture?.photographer.isNotNullOrBlank())

    override fun onBindData(binding: ArticleHeadPictureBylineBinding, data: Data) {
        binding.data = data
    }
}
