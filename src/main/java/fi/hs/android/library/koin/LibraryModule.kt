/*
 * Registers four Koin singletons. Library holds a lambda that fetches the BookLibraryController
 * only when init is called, so building Library does not create the controller.
 */
package fi.hs.android.library.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.library.Library
import fi.hs.android.library.LibraryBookOpening
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.analytics.BookLibraryAnalytics

/** The library's Koin definitions: the started controller, its analytics listener and book opening. */
val libraryModule: SnapModule
    get() = snapModule {
        // Receives the definition scope and its parameters.
        single<BookLibraryController> { LibraryControllerDefinition(this, it) }
        single<BookLibraryAnalytics> { LibraryAnalyticsListenerDefinition(this, it) }
        single<LibraryBookOpening> { LibraryBookOpeningDefinition(this, it) }
        single { Library { get<BookLibraryController>() } }
    }
