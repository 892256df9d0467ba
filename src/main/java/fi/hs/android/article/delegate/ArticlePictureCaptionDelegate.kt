/*
 * Builds the caption row under an article's head picture or video and decides whether that row
 * should count as having content. The Boolean passed to defaultData comes from the video title
 * alone when there is a main video. For example, a video with a blank title gives false even if
 * the picture has a caption.
 */
package fi.hs.android.article.delegate

import com.fenravo.android.extensions.isNotNullOrBlank
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadPictureCaptionBinding
import fi.hs.android.common.api.model.Article

class ArticlePictureCaptionDelegate(
    wrapper: Wrapper
) : ArticleDefaultDelegate<ArticleHeadPictureCaptionBinding>(
    ArticleHeadPictureCaptionBinding::inflate, wrapper
) {

    // A video title decides alone; without a video the picture caption or credits are checked
    override fun data(article: Article, id: Any) = defaultData(article, id, article.mainVideo?.let { it.title.isNotNullOrBlank() } ?: run {
        // Without a video, a caption or a photographer/agency text that is not null or blank is
        // enough for true.
        val mainPicture = article.mainPicture
        mainPicture?.caption.isNotNullOrBlank() || mainPicture?.photographerAndAgency.isNotNullOrBlank()
    })

    override fun onBindData(binding: ArticleHeadPictureCaptionBinding, data: ArticleDefaultDelegate.Data) {
        binding.data = data
    }
}
