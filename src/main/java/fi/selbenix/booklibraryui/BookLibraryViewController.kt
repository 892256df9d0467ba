/*
 * Inflates the book library main layout into the given container, wires its tab bar, action bar
 * and optional miniplayer, and keeps the waiting-for-content and loading-failed views in step with
 * the content feed. All setup happens at construction: it picks the top or bottom tab bar, builds
 * the tab controller on the content view, registers two listeners and applies the current feed
 * state at once. Both listeners route into updateViews, which reads the shared binding.
 * onDestroyView removes the listeners and clears the view-related references, after which the
 * public methods do nothing or return false.
 */
package fi.selbenix.booklibraryui

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout

import fi.selbenix.booklibraryui.controllers.ActionBarController
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMainLayoutBinding
import fi.selbenix.booklibraryui.feed.LibraryContentFeed
import fi.selbenix.booklibraryui.feed.LibraryContentFeedHolder
import fi.selbenix.common.ui.tabbar.ITab
import fi.selbenix.common.ui.tabbar.TabBarController
import fi.selbenix.common.ui.tabbar.TabFragment

class BookLibraryViewController(
    activity: Activity,
    containerView: ViewGroup,
    private var fragmentManager: FragmentManager?,
    tabBarType: TabBarType = TabBarType.TOP,
    tabs: List<ITab>,
    initialTab: ITab,
    val uiConfiguration: BookLibraryUiConfiguration?,
    tabSelectionListener: TabBarController.TabSelectionListener,
    private val contentFeedState: ContentFeedState,
    private val libraryContentFeedHolder: LibraryContentFeedHolder,
    actionBarProvider: ActionBarProvider?,
    featuredHeaderViewUpdater: FeaturedHeaderViewUpdater?,
) {
    var featuredHeaderViewUpdater: FeaturedHeaderViewUpdater? = featuredHeaderViewUpdater
        private set

    /**
     * Holds either the caller's provider or, when none is given, an ActionBarController built in
     * init, and becomes null again after onDestroyView.
     */
    var actionBarProvider: ActionBarProvider? = null
        private set

    private var binding: BooklibraryuiMainLayoutBinding? = null
    var tabBarController: TabBarController? = null
        private set

    /**
     * Created only when the miniplayer-enabled boolean resource is true, and stays null otherwise.
     */
    var miniplayerController: MiniplayerController?
        private set
    var activity: Activity? = activity
        private set

    private val contentFeedUpdateListener = { contentFeedState: ContentFeedState.State ->
        updateViews(contentFeedState)
    }

    /**
     * Ignores the delivered feed and re-evaluates with the current content feed state, so a feed
     * that arrives or changes refreshes the loading views.
     */
    private val libraryContentFeedUpdateListener = { _: LibraryContentFeed? ->
        updateViews(contentFeedState.state)
    }

    init {
        val layoutInflater = activity.layoutInflater
        binding = BooklibraryuiMainLayoutBinding.inflate(layoutInflater, containerView, true)

        var bottomTabBar: BottomNavigationView? = null
        var topTabBar: TabLayout? = null
        // BOTTOM hides the top bar and passes only the bottom bar on, while TOP does the reverse,
        // so the other bar reference stays null.
        if (tabBarType == TabBarType.BOTTOM) {
            binding!!.booklibraryuiTopTabBar.visibility = View.GONE
            bottomTabBar = binding!!.booklibraryuiBottomTabBar
        }
        if (tabBarType == TabBarType.TOP) {
            binding!!.booklibraryuiBottomTabBar.visibility = View.GONE
            topTabBar = binding!!.booklibraryuiTopTabBar
        }

        val actionListener = object : ActionBarController.ActionListener {
            override fun onBackButtonPressed() {
                activity.onBackPressed()
            }
        }

        // A supplied provider takes precedence. The fallback controller receives topTabBar, which
        // is null in the bottom-bar layout, and forwards back presses to the activity.
        this.actionBarProvider =
            actionBarProvider
                ?: ActionBarController(activity, topTabBar, uiConfiguration, actionListener)

        tabBarController = TabBarController(
            activity,
            this.fragmentManager,
            bottomTabBar,
            topTabBar,
            R.id.booklibraryui_content_view,
            tabs,
            initialTab,
            tabSelectionListener,
            activity.resources.getBoolean(R.bool.booklibraryui_bottom_tab_bar_show_labels),
        )

        this.miniplayerController =
            if (activity.resources.getBoolean(R.bool.booklibraryui_miniplayer_enabled)) {
                MiniplayerController(binding!!.booklibraryuiMiniplayer)
            } else {
                null
            }

        // Registering the listeners and then calling updateViews with the current state makes the
        // loading views correct right away, not only after the next state change.
        contentFeedState.addListener(contentFeedUpdateListener)
        libraryContentFeedHolder.addListener(libraryContentFeedUpdateListener)
        updateViews(contentFeedState.state)
    }

    /**
     * Must be called when the view goes away. The listeners are removed first because their
     * lambdas reference this controller, then the controllers are torn down and the references
     * cleared.
     */
    fun onDestroyView() {
        contentFeedState.removeListener(contentFeedUpdateListener)
        libraryContentFeedHolder.removeListener(libraryContentFeedUpdateListener)
        if (tabBarController != null) {
            tabBarController!!.onDestroyView()
            tabBarController = null
        }
        if (actionBarProvider != null) {
            actionBarProvider!!.onDestroyView()
            actionBarProvider = null
        }
        fragmentManager = null
        binding = null
        miniplayerController = null
        activity = null
        featuredHeaderViewUpdater = null
    }

    internal val currentTab: ITab?
        get() = tabBarController?.currentTab

    fun verifyStateAfterActivityRestore() {
        tabBarController?.checkTabBarState()
    }

    fun resetViewState() {
        tabBarController?.popAllTabsToRoot()
    }

    fun handleBackPressed(): Boolean {
        // Delegates to TabFragment with the fragment manager, and returns false once onDestroyView
        // has cleared it.
        return fragmentManager?.let { TabFragment.handleBackPressed(it) } ?: false
    }

    fun hasTab(tab: Tab): Boolean {
        return tabBarController?.hasTab(tab) ?: false
    }

    private fun hideContentLoadingViews(controller: BookLibraryViewController) {
        controller.binding?.booklibraryuiWaitingForContentProgress?.visibility = View.GONE
        controller.binding?.booklibraryuiContentLoadingFailed?.visibility = View.GONE
    }

    /**
     * A library content feed being present overrides the state: WAITING with a feed already held
     * still hides both loading views. The check uses the class-level LibraryContentFeedHolder
     * flag, not the injected holder instance.
     */
    private fun updateViews(contentFeedState: ContentFeedState.State) {
        if (LibraryContentFeedHolder.hasLibraryContentFeed) {
            hideContentLoadingViews(this)
            return
        }
        // Any state other than the three handled here leaves both views as they are.
        when (contentFeedState) {
            ContentFeedState.State.READY -> {
                hideContentLoadingViews(this)
            }
            ContentFeedState.State.WAITING -> {
                binding?.booklibraryuiWaitingForContentProgress?.visibility = View.VISIBLE
                binding?.booklibraryuiContentLoadingFailed?.visibility = View.GONE
            }
            ContentFeedState.State.FAILED -> {
                binding?.booklibraryuiWaitingForContentProgress?.visibility = View.GONE
                binding?.booklibraryuiContentLoadingFailed?.visibility = View.VISIBLE
            }
            else -> {
                // Intentionally left blank.
            }
        }
    }
}
