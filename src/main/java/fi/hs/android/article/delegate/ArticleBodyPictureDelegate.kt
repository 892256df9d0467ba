/*
 * Binds a body picture. The picture goes into the binding's media variable. A click on the picture
 * view looks up ComponentProvider from Koin's global context and starts the gallery activity for
 * this article, opened at this picture's id.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleBodyPictureBinding
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf
import org.koin.core.context.GlobalContext

/**
 * A picture of the body with its caption; a tap opens the article's pictures in the gallery at
 * this one.
 */
class ArticleBodyPictureDelegate(wrapper: Wrapper) :
    ArticleDelegate<ArticleBodyPictureDelegate.Data, ArticleBodyPictureBinding>(ArticleBodyPictureBinding::inflate, wrapper) {

    /**
     * HashCode is implemented by delegation to hashCodeOf on the picture id alone; the article
     * takes no part in it.
     */
    data class Data(val article: Article, val picture: BoaPicture) : HashCode by hashCodeOf(picture.id)

    override fun onBindData(binding: ArticleBodyPictureBinding, data: Data) {
        binding.media = data.picture
        binding.picture.setOnClickListener { view ->
            val componentProvider = GlobalContext.get().get<ComponentProvider>()
            // Starts the activity from the clicked view's context, passing both the article id and
            // the picture id.
            view.context.startActivity(
                componentProvider.createMediaGalleryActivityIntentForNormalArticle(view.context, data.article.id, data.picture.id)
            )
        }
    }
}
