/*
 * Makes a library navigation delegate that shows the front page's bottom navigation at the library
 * tab's top level and hides it once navigation leaves that level.
 */
package fi.hs.android.library

import fi.hs.android.common.UnpersistedSettings
import fi.selbenix.booklibraryui.LibraryNavigationDelegate

fun navigationDelete(unpersistedSettings: UnpersistedSettings): LibraryNavigationDelegate {
    return object : LibraryNavigationDelegate {
        override fun onDidNavigateToLibraryTabTopLevel() {
            unpersistedSettings.frontPageBottomNaviVisibility = true
        }

        override fun onDidNavigateFromLibraryTabTopLevel() {
            unpersistedSettings.frontPageBottomNaviVisibility = false
        }
    }
}
