/*
 * Shows an article's tags as a wrapping list. Each bind builds a TagsLayoutManager from two
 * spacing dimensions and a fresh TagsSegment adapter over the Data's tags. Taps and toggles reach
 * the component provider and user tag service through that segment.
 */
package fi.hs.android.article.delegate

import com.fenravo.android.extensions.context
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.R
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleTagsContainerBinding
import fi.hs.android.article.ui.TagsLayoutManager
import fi.hs.android.common.api.UserTagsService
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.recyclerviewsegment.Visibility

class ArticleTagsContainerDelegate(
    private val componentProvider: ComponentProvider,
    private val userTagsService: UserTagsService,
    wrapper: Wrapper
) : ArticleDelegate<ArticleTagsContainerDelegate.Data, ArticleTagsContainerBinding>(
    ArticleTagsContainerBinding::inflate, wrapper
) {

    /**
     * Visibility is delegated to Visibility.create(true) for every Data, whatever the list holds,
     * including an empty list.
     */
    data class Data(val tags: List<Tag>) : Visibility by Visibility.create(true)

    override fun onBindData(binding: ArticleTagsContainerBinding, data: Data) {
        with(binding) {
            // The map keeps list order, so the first pixel size is the horizontal spacing and the
            // second is the vertical spacing in the destructuring.
            val (horizontalSpacing, verticalSpacing) = listOf(
                R.dimen.article_tag_horizontal_spacing,
                R.dimen.article_tag_vertical_spacing
            ).map(context.resources::getDimensionPixelSize)

            tagContainer.layoutManager = TagsLayoutManager(horizontalSpacing, verticalSpacing)
            // A new adapter is created on every bind, so the list always reflects the current
            // Data's tags.
            tagContainer.adapter = TagsSegment(data.tags, componentProvider, userTagsService).adapter()
        }
    }

    fun data(tags: List<Tag>): Data = Data(tags)
}
