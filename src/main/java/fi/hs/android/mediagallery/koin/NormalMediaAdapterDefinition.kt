/*
 * Koin definition that builds a `NormalMediaAdapterFactory` from the scope's `ArticleDatabase` and
 * the article id passed in by `normalMediaAdapterHolder`.
 */
package fi.hs.android.mediagallery.koin

import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.mediagallery.NormalMediaAdapterFactory
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NormalMediaAdapterDefinition : (Scope, DefinitionParameters) -> NormalMediaAdapterFactory {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): NormalMediaAdapterFactory {
        // Takes the first definition parameter as the article id; if it is absent or not a
        // `String`, the call fails at runtime.
        val (articleId: String) = parameter
        return NormalMediaAdapterFactory(scope.get(ArticleDatabase::class), articleId)
    }
}
