/*
 * Koin definition that starts the BookLibraryController object and returns it. It resolves the
 * context, ad manager and book opening from the scope. It builds a token provider that uses
 * SafeLibraryDialogAction, plus the reading list host, article opener, navigation delegate and
 * cover overlay provider from their factory functions. After start it attaches the analytics
 * listener resolved from the scope.
 */
package fi.hs.android.library.koin

import android.content.Context
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeDialogs
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.laneContentService.RichieTokenProviderFactory
import fi.hs.android.common.state.UserEntitlements
import fi.hs.android.database.Database
import fi.hs.android.library.LibraryBookOpening
import fi.hs.android.library.articleOpener
import fi.hs.android.library.coverOverlayProvider
import fi.hs.android.library.navigationDelete
import fi.hs.android.library.readingListHost
import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.analytics.BookLibraryAnalytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LibraryControllerDefinition : (Scope, DefinitionParameters) -> BookLibraryController {

    /**
     * BookLibraryController is used as an object here, and apply returns that same object. Every
     * invoke therefore calls start and adds a listener again on one shared controller.
     */
    override fun invoke(scope: Scope, parameter: DefinitionParameters) =
        BookLibraryController.apply {
            // Inside apply, this is the controller. It is passed to readingListHost so that the
            // favorite service is built on the very controller being started.
            start(
                context = scope.get(Context::class),
                adManager = scope.get(AdManager::class),
                tokenProvider = scope.get<RichieTokenProviderFactory>().tokenProvider(safeLibraryDialogAction = SafeLibraryDialogAction),
                bookOpening = scope.get(LibraryBookOpening::class),
                readingListHost = readingListHost(
                    analytics = scope.get(Analytics::class),
                    bookLibraryController = this,
                    db = scope.get(Database::class),
                    safeDialogs = scope.get(SafeDialogs::class),
                    safeLoginManager = scope.get(SafeLoginManager::class),
                    network = scope.get(Network::class),
                    safe = scope.get(Safe::class),
                    unpersistedSettings = scope.get(UnpersistedSettings::class),
                    urlUtils = scope.get(UrlUtils::class),
                    context = scope.get(Context::class)
                ),
                articleOpener = articleOpener(
                    context = scope.get(Context::class),
                    componentProvider = scope.get(ComponentProvider::class)
                ),
                navigationDelegate = navigationDelete(
                    unpersistedSettings = scope.get(UnpersistedSettings::class)
                ),
                coverOverlayProvider = coverOverlayProvider(
                    context = scope.get(Context::class),
                    db = scope.get(Database::class),
                    userEntitlements = scope.get(UserEntitlements::class),
                    unpersistedSettings = scope.get(UnpersistedSettings::class)
                )
            )
            // Runs after start has been given its collaborators, and adds the listener to the same
            // controller.
            addAnalyticsListener(scope.get(BookLibraryAnalytics::class))
        }
}
