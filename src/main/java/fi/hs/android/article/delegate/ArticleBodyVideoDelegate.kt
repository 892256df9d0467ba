/*
 * Binds a body video. The video becomes the binding's media variable. A click anywhere on the row
 * finds the hosting activity and starts the intent that the constructor-injected ComponentProvider
 * builds for this video.
 */
package fi.hs.android.article.delegate

import com.fenravo.android.extensions.getActivity
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleBodyVideoBinding
import fi.hs.android.common.api.model.Video
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

/**
 * A video of the body: its thumbnail with a play button that opens the video player.
 */
class ArticleBodyVideoDelegate(
    private val componentProvider: ComponentProvider,
    wrapper: Wrapper,
) : ArticleDelegate<ArticleBodyVideoDelegate.Data, ArticleBodyVideoBinding>(ArticleBodyVideoBinding::inflate, wrapper) {

    /**
     * HashCode comes from the video id alone.
     */
    data class Data(val video: Video) : HashCode by hashCodeOf(video.id)

    override fun onBindData(binding: ArticleBodyVideoBinding, data: Data) {
        binding.media = data.video
        binding.root.setOnClickListener { view ->
            view.getActivity()?.let { activity ->
                activity.startActivity(componentProvider.createVideoActivityIntent(activity, data.video))
            }
        }
    }
}
