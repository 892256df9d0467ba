/*
 * Koin definition that builds a LibraryBookOpening by resolving each of its seven dependencies
 * from the given scope. The definition parameters are never read. Each call to invoke constructs a
 * new LibraryBookOpening, so whether the app shares one instance depends on how this definition is
 * registered.
 */
package fi.hs.android.library.koin

import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.SafeDialogs
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.state.UserEntitlements
import fi.hs.android.database.Database
import fi.hs.android.library.LibraryBookOpening
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LibraryBookOpeningDefinition : (Scope, DefinitionParameters) -> LibraryBookOpening {
    override fun invoke(scope: Scope, parameter: DefinitionParameters) =
        LibraryBookOpening(
            db = scope.get(Database::class),
            analytics = scope.get(Analytics::class),
            safeDialogs = scope.get(SafeDialogs::class),
            userEntitlements = scope.get(UserEntitlements::class),
            unpersistedSettings = scope.get(UnpersistedSettings::class),
            network = scope.get(Network::class),
            urlUtils = scope.get(UrlUtils::class)
        )
}
