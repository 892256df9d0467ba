/*
 * Creates an untyped data-binding component for an edition or an article; either result may be
 * null.
 */
package fi.hs.android.common.api.providers

import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.EditionId

interface DataBindingComponentsProvider {
    fun createForEdition(editionId: EditionId): Any?

    fun createForArticle(articleId: ArticleId): Any?
}
