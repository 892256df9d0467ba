/*
 * Builds UrlUtils for a Koin definition from four dependencies taken from the scope. The
 * definition parameters are ignored.
 */
package fi.hs.android.common.koin

import android.content.Context
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.network.urlUtils
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object UrlUtilsDefinition {
    /**
     * Each scope.get resolves its dependency when this definition is created.
     */
    operator fun invoke(scope: Scope,@Suppress("UNUSED_PARAMETER")parameters: DefinitionParameters): UrlUtils =
        urlUtils(
            scope.get<ConsentProvider>(),
            scope.get<Safe>(),
            scope.get<Settings>(),
            scope.get<Context>()
        )
}
