/*
 * Supplies a Koin definition that builds an AppNexusAdvertisement from three dependencies resolved
 * from the given scope, without reading the definition parameters.
 */
package fi.hs.android.appnexus.koin

import fi.hs.android.appnexus.AppNexusAdvertisement
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AppNexusAdvertisementDefinition : (Scope, DefinitionParameters) -> AppNexusAdvertisement {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AppNexusAdvertisement {
        return AppNexusAdvertisement(
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
