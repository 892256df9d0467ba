/*
 * Defines the app's tab-bar tabs and maps each one to its navigation id, a new root fragment, a
 * title string and an icon. fromId and getId are inverse mappings over the same six navigation
 * ids. Every when expression over this enum must cover all constants, so adding a tab makes the
 * compiler require an entry in each mapping. fromId is the exception: it has an else branch, so a
 * missing id shows up only at runtime.
 */
package fi.selbenix.booklibraryui

import androidx.fragment.app.Fragment

import fi.selbenix.booklibraryui.fragments.AllBooksFragment
import fi.selbenix.booklibraryui.fragments.CompositionFragment
import fi.selbenix.booklibraryui.fragments.LibraryFragment
import fi.selbenix.booklibraryui.fragments.SearchFragment
import fi.selbenix.common.ui.tabbar.ITab
import fi.selbenix.common.ui.tabbar.ITab.IdentifierInfo
import fi.selbenix.common.ui.tabbar.ITab.LocalInfo

enum class Tab : ITab {
    FEATURED,
    LIBRARY,
    PODCASTS,
    ALL_BOOKS,
    SEARCH,
    MUSIC;

    companion object {
        /**
         * SEARCH and MUSIC are left out of the default set; the getter builds a new list on each
         * access.
         */
        val defaultTabs: List<Tab>
            get() = listOf(FEATURED, LIBRARY, PODCASTS, ALL_BOOKS)

        /**
         * Any id that is not one of the six navigation ids throws IllegalArgumentException rather
         * than falling back to a default tab. For example, getId of PODCASTS passed back here
         * returns PODCASTS.
         */
        internal fun fromId(id: Int): Tab {
            return when (id) {
                R.id.booklibraryui_navigation_featured -> FEATURED
                R.id.booklibraryui_navigation_library -> LIBRARY
                R.id.booklibraryui_navigation_podcasts -> PODCASTS
                R.id.booklibraryui_navigation_all_books -> ALL_BOOKS
                R.id.booklibraryui_navigation_search -> SEARCH
                R.id.booklibraryui_navigation_music -> MUSIC
                else -> throw IllegalArgumentException("unknown id $id")
            }
        }
    }

    /**
     * Each call creates a new fragment instance. Featured, podcasts and music share
     * CompositionFragment through different factory methods.
     */
    override fun fragment(): Fragment {
        return when (this) {
            FEATURED -> CompositionFragment.createFeaturedFragment()
            LIBRARY -> LibraryFragment()
            PODCASTS -> CompositionFragment.createPodcastsFragment()
            ALL_BOOKS -> AllBooksFragment()
            SEARCH -> SearchFragment.topLevelFragment()
            MUSIC -> CompositionFragment.createMusicFragment()
        }
    }

    override fun getId(): Int {
        return when (this) {
            FEATURED -> R.id.booklibraryui_navigation_featured
            LIBRARY -> R.id.booklibraryui_navigation_library
            PODCASTS -> R.id.booklibraryui_navigation_podcasts
            ALL_BOOKS -> R.id.booklibraryui_navigation_all_books
            SEARCH -> R.id.booklibraryui_navigation_search
            MUSIC -> R.id.booklibraryui_navigation_music
        }
    }

    /**
     * Built from the private titleId and iconId getters below.
     */
    override fun getIdentifierInfo(): IdentifierInfo {
        return IdentifierInfo(titleId, iconId)
    }

    /**
     * No tab supplies local info.
     */
    override val localInfo: LocalInfo? = null

    private val titleId: Int
        get() {
            return when (this) {
                FEATURED -> R.string.booklibraryui_title_featured
                LIBRARY -> R.string.booklibraryui_title_library
                PODCASTS -> R.string.booklibraryui_title_podcasts
                ALL_BOOKS -> R.string.booklibraryui_title_all_books
                SEARCH -> R.string.booklibraryui_title_search
                MUSIC -> R.string.booklibraryui_title_music
            }
        }

    private val iconId: Int
        get() {
            return when (this) {
                FEATURED -> R.drawable.booklibraryui_tab_featured
                LIBRARY -> R.drawable.booklibraryui_tab_library
                PODCASTS -> R.drawable.booklibraryui_tab_podcasts
                ALL_BOOKS -> R.drawable.booklibraryui_tab_all_books
                SEARCH -> R.drawable.booklibraryui_tab_search
                MUSIC -> R.drawable.booklibraryui_tab_music
            }
        }
}
