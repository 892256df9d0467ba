/*
 * Shows one related-article link and opens that article when the row is tapped. The click asks the
 * component provider for an article intent built from the link id and a related-article source
 * that carries the page id. Data delegates HashCode to hashCodeOf(link.id), so pageId plays no
 * part in it.
 */
package fi.hs.android.article.delegate

import com.fenravo.android.extensions.activity
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleLinkBinding
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.model.Link
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

class ArticleLinkDelegate(
    private val componentProvider: ComponentProvider,
    wrapper: Wrapper
) : ArticleDelegate<ArticleLinkDelegate.Data, ArticleLinkBinding>(
    ArticleLinkBinding::inflate, wrapper
) {

    data class Data(val link: Link, val pageId: String?) : HashCode by hashCodeOf(link.id)

    override fun onBindData(binding: ArticleLinkBinding, data: Data) {
        binding.link = data.link
        binding.container.setOnClickListener {
            // The safe call means that when the view yields no activity, the tap starts nothing.
            it.activity?.startActivity(componentProvider.createArticleActivityIntent(
                it.context,
                data.link.id,
                ArticleSource.Builder.RELATED(data.pageId).build()
            ))
        }
    }

    fun data(link: Link, pageId: String?): Data = Data(link, pageId)
}
