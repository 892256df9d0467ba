/*
 * Fills the custom action bar area of a screen with a title layout chosen from a navigation id,
 * and keeps the top tab bar, its padding view and the navigation delegate in step with that
 * choice. actionBar maps a null id and the add-to-playlist id to the default title with a back
 * button, and the playlist id to the playlist layout. Any other id becomes a Tab, which gets the
 * featured title when BookLibraryController has that tab. The default and playlist layouts hide
 * the top bar, while the featured layout shows it only for the current tab. onDestroyView releases
 * the context, inflater, tab bar and listener, so later calls through them are skipped.
 */
package fi.selbenix.booklibraryui.controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookLibraryUiConfiguration
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.booklibraryui.fragments.SearchFragment

internal class ActionBarController(
    context: Context,
    private var topTabBar: ViewGroup?,
    private val uiConfiguration: BookLibraryUiConfiguration?,
    actionListener: ActionListener,
) : ActionBarProvider {
    interface ActionListener {
        fun onBackButtonPressed()
    }

    /**
     * Held as nullable vars, not constructor vals, so that onDestroyView can release them together
     * with the inflater and listener.
     */
    private var context: Context? = context
    private var actionListener: ActionListener? = actionListener
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)

    // ActionBarProvider interface
    // ---------------------------------------------------------------------------------------------
    override fun actionBar(
        id: Int?,
        title: String?,
        actionBarContainerView: ViewGroup,
        actionBarView: ViewGroup,
    ) {
        // The branch order matters: the null check must come first, because Tab.fromId in the else
        // branch takes a non-null id.
        when {
            id == null -> {
                setDefaultTitleView(actionBarContainerView, title)
            }
            id == R.id.booklibraryui_navigation_playlist -> {
                setPlaylistActionBar(actionBarContainerView, title)
            }
            id == R.id.booklibraryui_navigation_add_to_playlist -> {
                setDefaultTitleView(actionBarContainerView, title)
            }
            else -> {
                val tab = Tab.fromId(id)
                setActionBar(actionBarContainerView, tab)
            }
        }
    }

    override fun onDestroyView() {
        context = null
        topTabBar = null
        layoutInflater = null
        actionListener = null
    }

    // ---------------------------------------------------------------------------------------------

    private fun setActionBar(actionBarContainerView: ViewGroup, tab: Tab) {
        // A tab the controller has gets the featured layout. Otherwise the tab's title resource is
        // shown as a plain default title, and when identifierInfo is null nothing is inflated at
        // all.
        if (BookLibraryController.hasTab(tab)) {
            setFeaturedTitleView(actionBarContainerView, tab)
        } else {
            val identifierInfo = tab.identifierInfo
            if (identifierInfo != null) {
                setDefaultTitleView(
                    actionBarContainerView,
                    context?.getString(identifierInfo.titleId),
                )
            }
        }
    }

    private fun setFeaturedTitleView(actionBarContainer: ViewGroup, tab: Tab) {
        layoutInflater?.inflate(
            R.layout.booklibraryui_action_bar_title_featured,
            actionBarContainer.findViewById(R.id.booklibraryui_custom_action_bar),
        )

        // For a tab that is not the current one, the top bar visibility is left as it was rather
        // than set to GONE.
        if (BookLibraryController.getCurrentTab() == tab) {
            setTopActionBarVisibility(actionBarContainer, View.VISIBLE)
        }

        // Without a configured topLevelTitle, the title text stays whatever the featured layout
        // provides.
        uiConfiguration?.topLevelTitle?.let {
            actionBarContainer.findViewById<TextView>(R.id.booklibraryui_action_bar_title).text = it
        }

        // Search opens in the current tab's back stack, and the keyboard is requested for when the
        // fragment resumes.
        actionBarContainer.findViewById<View>(R.id.booklibraryui_search_button).setOnClickListener {
            val fragment = Tab.SEARCH.fragment()
            if (fragment is SearchFragment) {
                fragment.setShowKeyboardOnResume()
            }
            BookLibraryController.openFragmentInCurrentTab(fragment as ActionBarUpdatingFragment)
        }
    }

    private fun setDefaultTitleView(actionBarContainer: ViewGroup, title: String?) {
        val actionBar: ViewGroup =
            actionBarContainer.findViewById(R.id.booklibraryui_custom_action_bar)
        // Inflating with a root attaches the title layout into the custom action bar. The title
        // view is then looked up from the whole container, so it must exist once inflation has
        // run.
        layoutInflater?.inflate(R.layout.booklibraryui_action_bar_title_default, actionBar)
        actionBarContainer.findViewById<TextView>(R.id.booklibraryui_action_bar_title).text =
            title
        setBackButtonVisibility(actionBar, true)
        setTopActionBarVisibility(actionBarContainer, View.GONE)
    }

    private fun setTopActionBarVisibility(
        actionBarContainer: ViewGroup,
        visibility: Int,
    ) {
        // The padding view shares the tab bar's visibility, so the space kept for the bar
        // disappears along with it.
        actionBarContainer.findViewById<View>(R.id.booklibraryui_top_tab_bar_padding).visibility =
            visibility
        topTabBar?.visibility = visibility

        // The delegate is notified on every call: VISIBLE reports arriving at the library tab top
        // level, and any other value (GONE here) reports leaving it.
        Provider.navigationDelegate?.let { delegate ->
            if (visibility == View.VISIBLE) {
                delegate.onDidNavigateToLibraryTabTopLevel()
            } else {
                delegate.onDidNavigateFromLibraryTabTopLevel()
            }
        }
    }

    private fun setBackButtonVisibility(actionBar: ViewGroup, isVisible: Boolean) {
        val backButtonView: View = actionBar.findViewById(R.id.backButton)
        // INVISIBLE keeps the button's space, so the title does not shift when the button is
        // hidden.
        backButtonView.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE

        // A listener is attached only when the button is shown. Hiding it does not remove a
        // listener set earlier.
        if (isVisible) {
            backButtonView.setOnClickListener { actionListener?.onBackButtonPressed() }
        }
    }

    /**
     * Works like setDefaultTitleView, but inflates the playlist layout into the custom action bar.
     */
    private fun setPlaylistActionBar(actionBarContainer: ViewGroup, title: String?) {
        val actionBar: ViewGroup =
            actionBarContainer.findViewById(R.id.booklibraryui_custom_action_bar)
        layoutInflater?.inflate(R.layout.booklibraryui_action_bar_playlist, actionBar)
        actionBarContainer.findViewById<TextView>(R.id.booklibraryui_action_bar_title).text =
            title
        setBackButtonVisibility(actionBar, true)
        setTopActionBarVisibility(actionBarContainer, View.GONE)
    }
}
