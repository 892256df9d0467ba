/*
 * Binds an article's lead media, taking the main video over the main picture. When a video exists,
 * it shows a play icon that opens a video screen built by the component provider. The base class
 * binds the article before this class adds the media and icon.
 */
package fi.hs.android.article.delegate

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.fenravo.android.extensions.gone
import com.fenravo.android.extensions.getActivity
import com.fenravo.android.extensions.visible
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.Video
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.recyclerviewsegment.Visibility

abstract class AbstractArticleHeadMediaDelegate<B : ViewDataBinding>(
  private val componentProvider: ComponentProvider,
  inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
  wrapper: Wrapper
) : AbstractArticleHeadMediaDelegateBase<B>(inflater, wrapper) {

  override fun onBindData(binding: B, data: Data) {
    super.onBindData(binding, data)
    // If both exist, the video wins, so the media variable holds the video, not the picture.
    val media = data.article.mainVideo ?: data.article.mainPicture

    binding.setMediaVariable(media)

    // Without a video the play icon is hidden, so a view reused from a video item does not keep
    // its icon.
    data.article.mainVideo?.let {
      loadVideo(binding, it, binding.root.getActivity())
    } ?: binding.getPlayIconView()?.gone()
  }

  /**
   * Visible when there is a picture or a video thumbnail; a video with no thumbnail and no picture
   * hides the segment.
   */
  override fun data(article: Article): Data = object : Data, ArticleDelegate.ArticleData by
      ArticleDelegate.articleData(article),
    Visibility by Visibility.create(article.mainPicture != null ||
      article.mainVideo?.thumbnail != null) {}

  private fun loadVideo(binding: B, video: Video, activity: Activity?) {
    binding.getPlayIconView()?.visible()

    // The activity is captured at bind time; if it is null, or the provider returns no intent, a
    // tap does nothing.
    binding.getPlayIconView()?.setOnClickListener {
      activity?.let { currentActivity ->
        val intent: Intent? = componentProvider.createVideoActivityIntent(currentActivity, video)
        intent?.let {
          currentActivity.startActivity(it)
        }
      }
    }
  }
}
