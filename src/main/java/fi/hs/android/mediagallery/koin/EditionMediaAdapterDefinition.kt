/*
 * Koin definition that builds an `EditionMediaAdapterFactory` from the scope's `EditionDatabase`
 * and two definition parameters.
 */
package fi.hs.android.mediagallery.koin

import fi.hs.android.common.api.EditionId
import fi.hs.android.database.EditionDatabase
import fi.hs.android.mediagallery.EditionMediaAdapterFactory
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EditionMediaAdapterDefinition : (Scope, DefinitionParameters) -> EditionMediaAdapterFactory {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): EditionMediaAdapterFactory {
        // Destructuring expects the article id first and the edition id second, the order
        // `editionMediaAdapterHolder` passes them in; a missing or wrongly typed parameter fails
        // at runtime.
        val (articleId: String, editionId: EditionId) = parameter
        return EditionMediaAdapterFactory(
            scope.get(EditionDatabase::class),
            articleId,
            editionId,
        )
    }
}
