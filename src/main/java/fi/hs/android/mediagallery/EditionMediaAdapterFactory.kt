package fi.hs.android.mediagallery

import androidx.fragment.app.FragmentManager
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.model.Article
import fi.hs.android.database.EditionDatabase
import info.ljungqvist.yaol.Observable

/**
 * The gallery of an article of a downloaded edition: the article is looked up in the edition's
 * sections.
 */
class EditionMediaAdapterFactory(
    editionDb: EditionDatabase,
    private val articleId: String,
    private val editionId: EditionId,
) : MediaAdapterFactory() {

    override val observable: Observable<Article> = editionDb.getEdition(editionId).observable().map { edition ->
        edition.editionSections.flatMap { it.articles }.first { it.id == articleId }
    }

    override fun getAdapter(fragmentManager: FragmentManager, observable: Observable<out Article>): MediaAdapter =
        MediaAdapter.createForEdition(fragmentManager, observable, articleId, editionId)
}
