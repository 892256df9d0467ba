/*
 * Koin definition that builds the BookLibraryAnalytics as a LibraryAnalyticsListener around the
 * Analytics resolved from the scope, ignoring the definition parameters.
 */
package fi.hs.android.library.koin

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.library.LibraryAnalyticsListener
import fi.selbenix.booklibraryui.analytics.BookLibraryAnalytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LibraryAnalyticsListenerDefinition :
    (Scope, DefinitionParameters) -> BookLibraryAnalytics {
    override fun invoke(scope: Scope, parameter: DefinitionParameters) =
        LibraryAnalyticsListener(analytics = scope.get(Analytics::class))
}
