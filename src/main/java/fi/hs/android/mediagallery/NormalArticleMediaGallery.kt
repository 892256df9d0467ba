/*
 * Opens the media gallery for an ordinary article. Its adapter factory comes from the normal
 * holder keyed by the intent's article id, and photographer credits get a generic image label as a
 * prefix.
 */
package fi.hs.android.mediagallery

import android.content.Context
import android.content.Intent
import fi.hs.android.mediagallery.koin.normalMediaAdapterHolder

class NormalArticleMediaGallery : MediaGalleryActivity() {

    /**
     * Lazy, so the intent's article id is read only on first access.
     */
    override val mediaAdapterFactory: MediaAdapterFactory by normalMediaAdapterHolder { intent.articleId }

    override fun photographerText(text: String) = "${getString(R.string.generic_image_label)}: $text"

    companion object {
        fun createIntent(context: Context, articleId: String, mediaId: String?) =
            Intent(context, NormalArticleMediaGallery::class.java).apply {
                // `with` brings the `MediaGalleryActivity` companion's intent extension properties
                // into scope, and `this@apply` points them at the new intent.
                with(MediaGalleryActivity) {
                    this@apply.articleId = articleId
                    this@apply.mediaId = mediaId
                }
            }
    }
}
