/*
 * Gallery screen for an article within an edition, whose adapter factory is built from the article
 * and edition ids read back from its launch intent, which createIntent fills.
 */
package fi.hs.android.mediagallery

import android.content.Context
import android.content.Intent
import com.fenravo.android.intentString
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.toEditionId
import fi.hs.android.mediagallery.koin.editionMediaAdapterHolder

class EditionArticleMediaGallery : MediaGalleryActivity() {
    override val mediaAdapterFactory by editionMediaAdapterHolder({ intent.articleId }, { intent.editionId })

    /**
     * Prefixes the credit with the generic image label, so a name becomes label, colon and space,
     * then the name.
     */
    override fun photographerText(text: String): String = getString(R.string.generic_image_label) + ": " + text

    companion object {
        /**
         * Delegates to a string extra on the intent, converted to and from EditionId.
         */
        var Intent.editionId by intentString().toEditionId()

        fun createIntent(context: Context, editionId: EditionId, articleId: String, mediaId: String?): Intent =
                Intent(context, EditionArticleMediaGallery::class.java).apply {
                    this.editionId = editionId
                    // articleId and mediaId are extensions from MediaGalleryActivity's companion,
                    // so that scope is entered; this@apply names the intent being built.
                    with(MediaGalleryActivity) {
                        this@apply.articleId = articleId
                        this@apply.mediaId = mediaId
                    }
                }
    }
}
