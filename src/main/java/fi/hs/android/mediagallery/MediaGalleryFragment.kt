/*
 * Shows one media item, a picture or a video thumbnail, for a gallery. The `create` method writes
 * the media, article id and optional edition id through the argument delegates, and the fragment
 * reads them back as properties. The data binding component comes from the edition when one is
 * set, otherwise from the article. Once the binding exists, an image tap is passed to the nearest
 * `Parent` in the context chain, and a video also gets a play icon that starts the intent built by
 * `componentProvider`.
 */
package fi.hs.android.mediagallery

import android.os.Bundle
import androidx.core.view.isVisible
import com.fenravo.android.BindingFragment
import com.fenravo.android.extensions.argument
import com.fenravo.android.extensions.argumentString
import com.fenravo.android.extensions.argumentStringOpt
import com.fenravo.android.extensions.findParent
import com.fenravo.android.extensions.lifecycleActivity
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.api.model.Media
import fi.hs.android.common.api.model.Video
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DataBindingComponentsProvider
import fi.hs.android.common.api.toArticleId
import fi.hs.android.common.api.toEditionIdOpt
import fi.hs.android.mediagallery.databinding.MediaGalleryItemFragmentBinding
import org.koin.android.ext.android.inject

class MediaGalleryFragment :
    BindingFragment<MediaGalleryItemFragmentBinding>(MediaGalleryItemFragmentBinding::inflate) {

    // region Args

    var media: Media by argument<Media>(
        get = { bundle, key -> bundle.getSerializable(key) as Media },
        set = { bundle, key, media -> bundle.putSerializable(key, media) },
    )
    var articleId: ArticleId by argumentString().toArticleId()
    /**
     * Left null when the gallery is opened for an article that has no edition;
     * `dataBindingComponent` then falls back to the article id.
     */
    var editionId: EditionId? by argumentStringOpt().toEditionIdOpt()

    // endregion Args

    // region CompositionRoot

    val componentProvider: ComponentProvider by inject()
    val bindingComponentsProvider: DataBindingComponentsProvider by inject()

    // endregion CompositionRoot

    override fun dataBindingComponent() = editionId?.let(bindingComponentsProvider::createForEdition)
        ?: bindingComponentsProvider.createForArticle(articleId)

    /**
     * Media that is neither `BoaPicture` nor `Video` matches no branch, so nothing is bound for
     * it.
     */
    override fun onBindingCreated(binding: MediaGalleryItemFragmentBinding, state: Bundle?) {
        super.onBindingCreated(binding, state)
        // `parent` is looked up at click time rather than cached, so a tap does nothing while no
        // `Parent` is reachable.
        binding.mediaGalleryImage.setOnClickListener { parent?.onClickMediaFragment() }
        when (val media = media) {
            is BoaPicture -> {
                binding.setPicture(media)
            }

            is Video -> {
                val videoPlayIcon = binding.videoPlayIcon
                videoPlayIcon.isVisible = true
                videoPlayIcon.setOnClickListener {
                    // The click is dropped if the fragment has no activity at that moment or the
                    // provider returns no intent for this video.
                    val activity = lifecycleActivity ?: return@setOnClickListener
                    val intent = componentProvider.createVideoActivityIntent(activity, media)
                        ?: return@setOnClickListener
                    activity.startActivity(intent)
                }
                // The video reuses the picture binding to show its thumbnail under the play icon.
                binding.setPicture(media.thumbnail)
            }
        }
    }

    // region Parent

    interface Parent {
        fun onClickMediaFragment()
    }

    /**
     * The safe cast yields null when `findParent` returns nothing or something that is not a
     * `Parent`.
     */
    val parent: Parent? get() = context?.findParent { this is Parent } as? Parent

    // endregion Parent

    companion object {

        fun create(media: Media, articleId: ArticleId, editionId: EditionId?) =
            MediaGalleryFragment().apply {
                this.media = media
                this.articleId = articleId
                this.editionId = editionId
            }

    }

}
