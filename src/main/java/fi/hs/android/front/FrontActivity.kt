/*
 * Runs the front screen: a bottom navigation bar and an end-side drawer menu, both built from
 * remote config, a toolbar that shows widgets for the selected page, and a content area whose
 * fragments FrontFragmentHandler swaps. Config changes flow from remoteConfigComponent through the
 * mapped bottomMenu, pages and icons observables into initMenuAndContent, which rebuilds the bar
 * and calls switchFragment. switchFragment either hands a page to the fragment handler or starts
 * an activity or intent. When the handler accepts a page, selectedPage is updated, and that drives
 * the toolbar widgets, tooltips, analytics and the top centre widget. fragmentHandler is lateinit
 * and is assigned in onCreate before any observer can call switchFragment. Companion helpers put
 * page selectors into launch intents, and getPageFromIntent reads them back.
 */
package fi.hs.android.front

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.net.toUri
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.Crashes
import com.fenravo.android.FenravoApplication
import com.fenravo.android.cancelRunInUi
import com.fenravo.android.extensions.BackPressedHandler
import com.fenravo.android.extensions.disableChangeAnimation
import com.fenravo.android.extensions.isNotTrue
import com.fenravo.android.extensions.isTrue
import com.fenravo.android.extensions.logd
import com.fenravo.android.extensions.visibleIf
import com.fenravo.android.function.Reader
import com.fenravo.android.getColorCompat
import com.fenravo.android.identity
import com.fenravo.android.intentStringOpt
import com.fenravo.android.isNull
import com.fenravo.android.map
import com.fenravo.android.pass
import com.fenravo.android.runInUi
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.seconds
import fi.hs.android.bottomnavigation.BottomNavigationView
import fi.hs.android.bottomnavigation.BottomNavigationView.Item
import fi.hs.android.bottomnavigation.BottomNavigationView.SelectionListener
import fi.hs.android.common.DeviceType
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.Rating
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.RemoteConfig.BottomMenu
import fi.hs.android.common.api.config.RemoteConfig.Icons
import fi.hs.android.common.api.config.RemoteConfig.Page
import fi.hs.android.common.api.config.RemoteConfig.Page.FeaturePage
import fi.hs.android.common.api.config.RemoteConfig.Page.FeatureType
import fi.hs.android.common.api.config.RemoteConfig.Page.FeedPage
import fi.hs.android.common.api.config.RemoteConfig.Page.FeedType
import fi.hs.android.common.api.config.RemoteConfig.Page.Link
import fi.hs.android.common.api.config.RemoteConfig.Page.TopBarWidget
import fi.hs.android.common.api.config.RemoteConfig.Page.Unknown
import fi.hs.android.common.api.config.RemoteConfig.Page.WebViewPage
import fi.hs.android.common.api.config.RemoteConfig.Pages
import fi.hs.android.common.api.config.isArticleSavingEnabled
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.AdFactoryProvider
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.ComponentProvider.LibraryInitialTab
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.providers.Tooltip
import fi.hs.android.common.api.providers.WeatherProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.assertExhaustive
import fi.hs.android.common.databinding.SnapBindActivity
import fi.hs.android.common.fragments.Loadable
import fi.hs.android.common.fragments.SnapFragment
import fi.hs.android.common.fragments.ThemeHolder
import fi.hs.android.common.getDeviceType
import fi.hs.android.common.ui.FragmentHandler
import fi.hs.android.common.webview.GenericWebViewActivity
import fi.hs.android.front.databinding.FrontActivityBinding
import fi.hs.android.front.databinding.FrontToolbarTextLinkBinding
import fi.hs.android.fronttopcenterwidget.FrontTopCenterWidgetData
import fi.hs.android.weather.databinding.WeatherViewBinding
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.closeOnDestroy
import info.ljungqvist.yaol.android.observableField
import info.ljungqvist.yaol.android.onChangeUntilTrueOnMain
import info.ljungqvist.yaol.android.primitive
import info.ljungqvist.yaol.android.runAndOnChangeOnMain
import info.ljungqvist.yaol.lazyWrapper
import info.ljungqvist.yaol.mutableObservable
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject

/**
 * Declared open so it can be subclassed. Most of its state comes from Koin-injected services and
 * from observables closed in onDestroy.
 */
open class FrontActivity : SnapBindActivity<FrontActivityBinding>() {

    /**
     * The generated binding's inflate function, given to the binding base class so that `binding`
     * refers to FrontActivityBinding.
     */
    override val inflater: (LayoutInflater, ViewGroup?, Boolean) -> FrontActivityBinding = FrontActivityBinding::inflate

    private val adFactoryProvider: AdFactoryProvider by inject()
    private val analytics: Analytics by inject()
    private val buildConfigProvider: BuildConfigProvider by inject()
    internal val componentProvider: ComponentProvider by inject()
    private val consentProvider: ConsentProvider by inject()
    private val dialogProvider: DialogProvider by inject()
    private val safeLoginManager: SafeLoginManager by inject()
    private val rating: Rating by inject()
    /**
     * The live remote config. The bottom menu, pages, icons and show-more item below are all
     * mapped from it, so they change whenever the config changes.
     */
    private val remoteConfigComponent: Observable<RemoteConfig> by inject()
    private val safe: Safe by inject()
    private val unpersistedSettings: UnpersistedSettings by inject()
    private val urlUtils: UrlUtils by inject()
    internal val weatherProvider: WeatherProvider by inject()

    /**
     * Created once and reused by every checkConsents call in onResume.
     */
    private val consentListener by lazy {
        FrontActivityConsentListener(this@FrontActivity)
    }
    /**
     * lazyWrapper waits for the first read before obtaining the observable. Each later read
     * returns the observable's current value, not a snapshot.
     */
    val remoteConfig: RemoteConfig by lazyWrapper { remoteConfigComponent }

    private val sideMenuView: DrawerLayout by lazy {
        binding.drawerLayout
    }

    private val toolbarItemContainer: ViewGroup by lazy {
        binding.toolbarItemContainer
    }

    /**
     * Built on first use. The side menu gets the menu, login and settings handlers as callbacks,
     * and the application cast yields null if the app class differs. It is detached in onDestroy.
     */
    private val sideMenuSegment: SideMenuSegment by lazy {
        SideMenuSegment(
            application as? FenravoApplication,
            safe,
            remoteConfigComponent,
            ::onMenuClick,
            ::onLoginClick,
            ::onSettingsClick
        )
    }

    /**
     * Inflated once without attaching (false) and reused whenever the weather widget is shown.
     * updateToolbarWidget clears the container before re-adding it, so the root never has a second
     * parent. A tap routes FAKE_PAGE_WEATHER through switchFragment like any other page.
     */
    private val weatherViewBinding: WeatherViewBinding by lazy {
        WeatherViewBinding.inflate(layoutInflater, toolbarItemContainer, false).apply {
            setClickListener {
                switchFragment(FAKE_PAGE_WEATHER)
            }
        }
    }

    /**
     * The one record of the page being shown. It stays null until the first switchFragment
     * succeeds. It feeds the top centre widget and is checked by tooltip logic, the intro runnable
     * and onSaveInstanceState.
     */
    private val selectedPageObservable = mutableObservable<Page?>(null)
    private var selectedPage by selectedPageObservable

    private val bottomMenuObservable by lazy {
        remoteConfigComponent.map {
            it.bottomMenu
        }
    }
    /**
     * A read returns the current BottomMenu from the mapped observable. initBottomMenu and the
     * selection listener index into its pages.
     */
    val bottomMenu: BottomMenu by lazyWrapper { bottomMenuObservable }

    private val pagesObservable by lazy {
        remoteConfigComponent.map {
            it.pages
        }
    }
    val pages: Pages by lazyWrapper { pagesObservable }

    private val iconsObservable by lazy {
        remoteConfigComponent.map {
            it.icons
        }
    }
    val icons: Icons by lazyWrapper { iconsObservable }

    /**
     * The config is wrapped as a function, so each call to showMoreItemGetter builds the
     * drawer-opening item from whichever config is current.
     */
    private val showMoreItemGetterObservable by lazy {
        remoteConfigComponent.map { config ->
            FrontActivityShowMoreItem(config, this@FrontActivity)
        }
    }
    val showMoreItemGetter: () -> Item by showMoreItemGetterObservable

    /**
     * Set by the fragment lifecycle callbacks in onCreate. themeObservable follows the theme of
     * whichever fragment is held here.
     */
    private val currentThemeHolderObservable = mutableObservable<ThemeHolder?>(null)
    var currentThemeHolder: ThemeHolder? by currentThemeHolderObservable

    override val themeObservable: Observable<Int?> = currentThemeHolderObservable.flatMapNullable { themeHolder ->
        themeHolder.themeObservable
    }

    /**
     * Assigned in onCreate before super.onCreate and before the bottom menu observer first calls
     * switchFragment. Any earlier access throws UninitializedPropertyAccessException.
     */
    private lateinit var fragmentHandler: FragmentHandler<in Page>

    /**
     * Looks only at contentLayout, so a library fragment placed in libraryLayout is not returned
     * here.
     */
    val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.contentLayout)

    /**
     * The listener is installed before App Center starts, so it is already in place for the first
     * crash the SDK handles. Returning true from shouldAwaitUserConfirmation makes Crashes hold
     * reports, and the consent dialog is shown at that moment.
     */
    private fun initAppCenter() {
        Crashes.setListener(object : AbstractCrashesListener() {
            override fun shouldAwaitUserConfirmation(): Boolean {
                // Crash reports wait until the user has answered the consent dialog
                dialogProvider.defaultDialog(
                    this@FrontActivity,
                    appCenterConsentDialogConfiguration
                ) {}
                return true
            }
        })
        AppCenter.start(
            application,
            buildConfigProvider.appCenterAppId,
            Crashes::class.java
        )
    }

    /**
     * The order matters. Theme tracking and fragmentHandler are set up first, the window feature
     * is requested before super.onCreate, and the observers that call switchFragment are
     * registered afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        // Reads the config value current at creation. A later config change does not start or stop
        // App Center.
        if (remoteConfig.appCenterEnabled) {
            initAppCenter()
        }

        // Saves current theme whenever fragment is started.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                (f as? ThemeHolder)?.let {
                    // Whichever ThemeHolder started most recently becomes current.
                    currentThemeHolder = it
                }
                super.onFragmentStarted(fm, f)
            }

            override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
                super.onFragmentStopped(fm, f)
                // Clears only if the stopped fragment is still the holder. For example, with A
                // started, then B started (holder B), then A stopped, the holder stays B.
                if (currentThemeHolder == f) {
                    currentThemeHolder = null
                }
            }
        }, false)

        themeObservable.runAndOnChangeOnMain {
            binding.bottomNavigation.theme = it
        }.closeOnDestroy(this)

        statusBarColorObservable.runAndOnChangeOnMain {
            binding.toolbar.background = ColorDrawable(it)
        }.closeOnDestroy(this)

        // Restores the fragment tag saved under "currentTag" in onSaveInstanceState. It is null on
        // a fresh start.
        fragmentHandler = FrontFragmentHandler(componentProvider, supportFragmentManager, savedInstanceState?.getString("currentTag"))

        // A window feature must be requested before content is added, so this call comes before
        // super.onCreate.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        super.onCreate(savedInstanceState)

        selectedPageObservable.runAndOnChange {
        }.closeOnDestroy(this)

        // The widget type is recomputed whenever the selected page or its should-be-shown flag
        // changes. Its label follows the selected page's name.
        binding.setSubscribeButtonData(
            FrontTopCenterWidgetData.create(
                componentProvider = componentProvider,
                analytics = analytics,
                remoteConfigComponent = remoteConfigComponent,
                topWidgetType = selectedPageObservable.join(
                    FrontTopCenterWidgetData.shouldBeShown(remoteConfigComponent, safe)
                ) { page, isVisible ->
                    FrontActivityTopCenterWidgetType(page, isVisible)
                },
                text = selectedPageObservable.map { FrontActivityPageName(it) }
            )
        )

        // The action bar keeps no title or home button. The drawer's list uses the side menu
        // adapter with change animations turned off.
        binding.right.menuList.apply {
            supportActionBar?.run {
                setDisplayHomeAsUpEnabled(false)
                setHomeButtonEnabled(false)
                title = null
            } ?: logger.error { "Action bar is null" }
            adapter = sideMenuSegment.adapter()
            disableChangeAnimation()
            layoutManager = LinearLayoutManager(applicationContext)
        }

        // The bar is visible only when both conditions hold. For example, library visible with the
        // flag true gives hidden, and library hidden with the flag true gives visible.
        unpersistedSettings.run {
            libraryFragmentVisibilityObservable.join(frontPageBottomNaviVisibilityObservable) { isLibraryVisible, isBottomNaviVisible ->
                !isLibraryVisible && isBottomNaviVisible
            }.runAndOnChangeOnMain {
                binding.bottomNavigation.visibleIf { it }
            }
        }.closeOnDestroy(this)
        // The getter builds a new listener on each access. It is read once here.
        binding.bottomNavigation.setSelectionListener(bottomMenuSelectionListener)

        // Runs immediately with the current menu and again on every config change, each time
        // rebuilding the bar and re-selecting a page with forceReload. On later runs selectedPage
        // usually still resolves, so the captured savedInstanceState is only consulted if that
        // page left the config.
        bottomMenuObservable.runAndOnChangeOnMain {
            initMenuAndContent(it, icons, pages, savedInstanceState)
        }.closeOnDestroy(this)

        sideMenuView.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) = Unit

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) = Unit

            override fun onDrawerClosed(drawerView: View) {
                // The show-more item is appended last in initBottomMenu, so the last index is the
                // drawer's own item and stays activated while the drawer is open.
                setMenuItemActivated(false)
                sideMenuSegment.collapse()
            }

            override fun onDrawerOpened(drawerView: View) {
                setMenuItemActivated(true)
            }

            private fun setMenuItemActivated(activated: Boolean) {
                binding.bottomNavigation.takeIf { it.size > 0 }?.run {
                    val lastIndex = size - 1
                    getItem(lastIndex).isActivated = activated
                }
            }
        })

        // Runs on each profile change until it returns true. The personal-feed tooltips are
        // therefore shown once, on the first profile change that happens while a PERSONAL feed is
        // selected.
        safe.userProfileObservable.onChangeUntilTrueOnMain {
            val isPersonal = selectedPage?.isFeed(FeedType.PERSONAL) == true
            if (isPersonal) {
                enqueueTooltip(Tooltip.NewsSavedArticles)
                showPersonalInterestsGoodies()
            }
            isPersonal
        }.closeOnDestroy(this)

        // Rebuilds the current page's toolbar widgets. If that page carries the weather widget,
        // this also calls weatherProvider.load again.
        settings.isLocationEnabledObservable.onChange {
            selectedPage?.run {
                updateToolbarWidget(this)
            }
        }.closeOnDestroy(this)

        settings.selectedLandingPageObservable.onChangeUntilTrueOnMain {
            // shown only after the user changes the landing page
            enqueueTooltip(Tooltip.LandingPage)
            true // this means we won't be running this lambda anymore
        }.closeOnDestroy(this)

        // Posted to the UI thread. Each field is a mapped view of the forecast: imageResId falls
        // back to 0 when no drawable applies, and visible is false while the forecast is null.
        runInUi {
            weatherViewBinding.apply {
                temperature = weatherProvider.weatherForecast.map {
                    FrontActivityTemperatureFormatter(this@FrontActivity)(it)
                }.observableField()
                location = weatherProvider.weatherForecast.map {
                    FrontActivityCityName(it)
                }.observableField()
                imageResId = weatherProvider.weatherForecast.map {
                    FrontActivityWeatherSymbolDrawable(this@FrontActivity)(it) ?: 0
                }.primitive()
                visible = weatherProvider.weatherForecast.map {
                    it != null
                }.primitive()
            }
        }

        // Queues the weather tooltip on the first non-null forecast, then stops listening.
        weatherProvider.weatherForecast.onChangeUntilTrueOnMain {
            if (it != null) {
                enqueueTooltip(Tooltip.Weather)
                true
            } else {
                false
            }
        }.closeOnDestroy(this)

        // Skipped on the first launch. The joined value is the cover ad config only while the app
        // is in the foreground, so each return to the foreground with a cover ad configured loads
        // a new interstitial.
        if (settings.launchCount > 1) {
            unpersistedSettings.inForegroundObservable.join(
                remoteConfigComponent.map {
                    it.ads.coverAd
                }
            ) { inForeground, coverAd ->
                coverAd.takeIf { inForeground }
            }.runAndOnChangeOnMain { config ->
                if (config != null) {
                    val adProvider = adFactoryProvider.createAdProvider()
                    val interstitialPlacement = resources.getString(R.string.appnexus_interstitial_default)
                    adProvider
                        .getProvider(this@FrontActivity)
                        .apply {
                            getInterstitialView(config, interstitialPlacement)
                            load()
                        }
                    // The provider is destroyed after the config's autoCloseDelay plus 5 seconds,
                    // or 60 seconds if none is set. For example, a 10 s delay destroys it after 15
                    // s. The delay is read from the current remoteConfig, not from the `config`
                    // captured above.
                    runInUi(remoteConfig.ads.coverAd?.autoCloseDelay?.plus(5.seconds) ?: 60.seconds) {
                        adProvider.destroy()
                    }
                }
            }.closeOnDestroy(this)
        }
    }

    override fun onResume() {
        super.onResume()
        runInUi {
            // Posted so that the drawers close after layout rather than during resume.
            sideMenuView.closeDrawers()
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Notifications onboarding finished after this activity was paused: open the notifications page
        val notificationsEnabledTime = settings.notificationsOnboardingTimestamp
        // Set in onPause. A notifications-onboarding timestamp later than this pause time means
        // onboarding finished while this screen was away. If either value is null, the result is
        // null and nothing opens.
        val updateNotificationSettingsTime = unpersistedSettings.frontActivityPausedTimestamp
        val appOnboardingPerformed =
            if (notificationsEnabledTime != null && updateNotificationSettingsTime != null) {
                notificationsEnabledTime > updateNotificationSettingsTime
            } else null
        if (appOnboardingPerformed == true) {
            // Opens the first configured page whose top bar carries the notifications widget, if
            // any.
            remoteConfig.pages.firstOrNull { page ->
                page.topBarWidgets.contains(TopBarWidget.NOTIFICATIONS)
            }?.let {
                switchFragment(it)
            }
        }

        // The rating dialog is considered only after at least 5 articles have been opened.
        // conditionallyShowRatingDialog decides the rest.
        if (unpersistedSettings.numberOfOpenedArticles >= 5) {
            rating.conditionallyShowRatingDialog(this, settings)
        }

        // Re-renders the widgets and resends page analytics on each resume, not only on page
        // changes.
        selectedPage?.let {
            updateToolbarWidget(it)
            sendPageAnalytics(it)
        }
        if (unpersistedSettings.magazineWasOpened) {
            // The flag is consumed so that one magazine visit triggers at most one rating check.
            unpersistedSettings.magazineWasOpened = false
            rating.conditionallyShowRatingDialog(this, settings)
        }

        consentProvider.checkConsents(
            this,
            consentListener,
            true,
            false
        )

        logger.debug {
            with(unpersistedSettings.startupTimestamp.elapsedMs) {
                "FrontActivity shown $this ms (${this / 1_000f} sec) after app launch"
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Read on the next onResume to detect onboarding that finished in the background.
        unpersistedSettings.frontActivityPausedTimestamp = Timestamp.AbsoluteTime.now()
    }

    /**
     * Picks the view each tooltip anchors to. null means no anchor, and any tooltip not listed
     * gets null.
     */
    override fun getTooltipTargetView(tooltip: Tooltip): View? {
        return when (tooltip) {
            Tooltip.NewsSavedArticles -> getTopBarWidgetTooltipView(TopBarWidget.SAVED_ARTICLES)

            Tooltip.LandingPage -> binding.bottomNavigation.findItem(showMoreItemGetter().title)

            Tooltip.NewsTab, Tooltip.PersonalInterests -> getBottomNavigationTooltipView()

            Tooltip.Weather -> getTopBarWidgetTooltipView(TopBarWidget.WEATHER)

            Tooltip.Notifications -> getTopBarWidgetTooltipView(TopBarWidget.NOTIFICATIONS)

            else -> null
        }
    }

    /**
     * Finds where the selected page sits in the bottom menu. If it is not there (-1) or past the
     * bar's item count, the result is null. For example, a page opened from the side menu only has
     * no anchor.
     */
    private fun getBottomNavigationTooltipView(): View? =
        bottomMenu.pages.indexOfFirst { it.id == selectedPage?.id }
            .takeIf { it >= 0 && it < binding.bottomNavigation.size }
            ?.let { binding.bottomNavigation.getItem(it) }

    /**
     * Returns the whole toolbar container, and only when the selected page declares that widget.
     * Otherwise null.
     */
    private fun getTopBarWidgetTooltipView(widget: TopBarWidget) = toolbarItemContainer.takeIf {
        selectedPage?.topBarWidgets?.contains(widget) == true
    }

    /**
     * The page id is saved under the key read by getPageFromBundle, and the handler tag under the
     * key read when FrontFragmentHandler is rebuilt in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        selectedPage?.id?.let { pageId ->
            outState.putString("OPEN_FRAGMENT_BY_URL", pageId)
        }
        outState.putString("currentTag", fragmentHandler.currentTag)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Detached before super.onDestroy, while the activity is still alive.
        sideMenuSegment.detach()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Resolves the page against the current config. switchFragment returns without action if
        // that page is already selected.
        getPageFromIntent(intent)(pages)?.let { page ->
            switchFragment(page)
        }
    }

    override fun onBackPressed() {
        when {
            // An open drawer takes the back press first and is only closed.
            sideMenuView.isDrawerVisible(Gravity.START) ||
                sideMenuView.isDrawerVisible(Gravity.END) -> sideMenuView.closeDrawers()

            // isNotTrue holds when there is no fragment, the fragment is not a BackPressedHandler,
            // or its handler returned false. Only then does the default back behaviour run.
            fragmentHandler.currentFragment()?.let { (it as? BackPressedHandler)?.onBackPressed() }.isNotTrue() -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * After a long absence the screen returns to the landing page with a forced reload, then
     * scrolls the visible fragment to the top and forces it to reload.
     */
    override fun onLongBackground() {
        super.onLongBackground()
        sideMenuView.closeDrawers()
        switchFragment(getSelectedLandingPage(), forceReload = true)
        val currentFragment = currentFragment
        (currentFragment as? SnapFragment)?.smoothScrollToTop()
        (currentFragment as? Loadable)?.load(forceUpdate = true)
    }

    /**
     * Rebuilds the bar, then picks the page in priority order: the current page if the new config
     * still has it, then the saved bundle, then the launch intent, then the landing page. For
     * example, on a fresh launch with an id in the intent, the intent decides. forceReload makes
     * the switch happen even when the page is unchanged.
     */
    private fun initMenuAndContent(
        menu: BottomMenu,
        icons: Icons,
        pageSet: Pages,
        savedInstanceState: Bundle?
    ) {
        initBottomMenu(menu, icons)
        val page: Page = selectedPage?.let { pageSet.pageById(it.id) }
            ?: getPageFromBundle(savedInstanceState)
            ?: getPageFromIntent(intent).use(pageSet)
            ?: getSelectedLandingPage()
        switchFragment(
            page.logd(logger) {
                "initMenuAndContent page.id: ${it.id} currentTag: ${fragmentHandler.currentTag}"
            },
            forceReload = true
        )
    }

    /**
     * Each configured page becomes a selectable item. Pages without an inactive icon would fail
     * requireNotNull.
     */
    private fun initBottomMenu(
        menu: BottomMenu,
        icons: Icons
    ) {
        binding.bottomNavigation.run {
            val items = menu.pages.map { page ->
                Item(
                    title = page.name,
                    iconUrl = requireNotNull(icons[page.id]?.inactive) {
                        "Can't happen, Bottom Menu filters out pages without icon"
                    },
                    activeIconUrl = icons[page.id]?.active,
                    selectable = true
                )
            }
            // The show-more item goes last, so its index equals menu.pages.size. The selection
            // listener and the drawer listener both rely on that position.
            this.menu = items + showMoreItemGetter()
        }
    }

    /**
     * Not selectable, so tapping it does not move the bar's selection. The listener opens the
     * drawer instead.
     */
    internal fun createShowMoreNavigationItem(iconNotSelected: String, iconSelected: String?) = Item(
        title = getString(R.string.front_menu_show_more_button_label),
        iconUrl = iconNotSelected,
        activeIconUrl = iconSelected,
        selectable = false
    )

    /**
     * Tapping any item while the end drawer is open only closes the drawer for the show-more
     * index. A page index still switches the page, and switchFragment closes the drawers too. An
     * index at or beyond the page count opens the drawer, marks the item activated and logs a
     * section view.
     */
    private val bottomMenuSelectionListener: SelectionListener
        get() {
            return BottomNavigationView.selectionListener(
                selectedListener = { view: View, index: Int ->
                    val pageSet = bottomMenu.pages
                    when {
                        sideMenuView.isDrawerVisible(Gravity.END) -> sideMenuView.closeDrawer(Gravity.END)

                        index >= pageSet.size -> {
                            sideMenuView.openDrawer(Gravity.END)
                            view.isActivated = true
                            analytics.sendSectionView(
                                this,
                                section = "Navigointivalikko",
                                eventType = EventType.Appear
                            )
                        }
                    }
                    if (index in pageSet.indices) {
                        switchFragment(pageSet[index])
                    }
                },
                refreshListener = {
                    if (sideMenuView.isDrawerVisible(Gravity.END)) {
                        sideMenuView.closeDrawer(Gravity.END)
                    }
                    when (val currentFragment = currentFragment) {
                        is SnapFragment -> currentFragment.smoothScrollToTop()
                    }
                }
            )
        }

    /**
     * Runs only after the fragment handler has accepted a new page. Feed-specific tooltips come
     * first, then toolbar state and the delayed personal intro.
     */
    private fun onPageChange(pageToLoad: Page) {
        when {
            pageToLoad.isFeed(FeedType.PERSONAL) -> showPersonalInterestsGoodies()

            pageToLoad.isFeed(FeedType.LATEST_NEWS) -> showNewsTabGoodies()
        }
        updateToolbarVisibility(pageToLoad)
        updateToolbarWidget(pageToLoad)
        showPersonalIntro(pageToLoad)
    }

    /**
     * Re-checks selectedPage when it fires. If the user left the PERSONAL feed during the delay,
     * nothing starts.
     */
    private val introDelayRunnable = Runnable {
        if (selectedPage?.isFeed(FeedType.PERSONAL) == true) {
            startActivity(componentProvider.createPersonalInterestsActivity(this))
        }
    }

    private fun showPersonalIntro(pageToLoad: Page) {
        // Cancelled on every page change, so at most one intro is pending and it belongs to the
        // latest page.
        cancelRunInUi(introDelayRunnable)
        when {
            pageToLoad.isFeed(FeedType.PERSONAL) && !settings.isPersonalInterestsDone ->
                runInUi(PERSONAL_INTRO_DELAY, introDelayRunnable)
        }
    }

    private fun updateToolbarVisibility(pageToLoad: Page) {
        val isSearchFeed = pageToLoad.isFeed(FeedType.SEARCH)
        binding.appBarLayout.run {
            // Search feeds collapse the app bar without animation. Every other page expands it.
            setExpanded(!isSearchFeed, false)
            // The app bar is disabled on library and podcasts pages.
            enabled = !pageToLoad.isFeature(FeatureType.LIBRARY) && !pageToLoad.isFeature(FeatureType.PODCASTS)
        }
    }

    /**
     * Clears the container, then shows only the first widget the page declares, in this order:
     * weather, notifications, saved articles, archive, stock markets. For example, a page with
     * SAVED_ARTICLES and ARCHIVE shows only the saved-articles icon.
     */
    private fun updateToolbarWidget(pageToLoad: Page) {
        runInUi {
            with(pageToLoad.topBarWidgets) {
                toolbarItemContainer.removeAllViews()
                when {
                    contains(TopBarWidget.WEATHER) -> showWeatherGoodies()

                    contains(TopBarWidget.NOTIFICATIONS) -> showNotificationsGoodies()

                    contains(TopBarWidget.SAVED_ARTICLES) -> showSavedArticlesGoodies()

                    contains(TopBarWidget.ARCHIVE) -> showArchiveGoodies()

                    contains(TopBarWidget.STOCK_MARKETS) -> showStockMarketGoodies()
                }
            }
        }
    }

    /**
     * Re-adds the single cached weather view and reloads the forecast. The tooltip is forced only
     * when alwaysShowTooltips is set. Otherwise the forecast observer in onCreate queues it.
     */
    private fun showWeatherGoodies() {
        toolbarItemContainer.addView(weatherViewBinding.root)
        weatherProvider.load()
        if (unpersistedSettings.alwaysShowTooltips) {
            enqueueTooltip(Tooltip.Weather)
        }
    }

    /**
     * The icon is sized from the toolbar item dimensions and opens the notifications activity. Its
     * tooltip is queued every time the widget is rendered.
     */
    private fun showNotificationsGoodies() {
        ImageView(this).apply {
            setImageResource(R.drawable.notification_icon)
            layoutParams = ViewGroup.LayoutParams(
                this@FrontActivity.resources.getDimension(R.dimen.toolbar_item_width).toInt(),
                this@FrontActivity.resources.getDimension(R.dimen.toolbar_item_height).toInt()
            )
            setOnClickListener {
                onNotificationsClick()
            }
            toolbarItemContainer.addView(this)
            enqueueTooltip(Tooltip.Notifications)
        }
    }

    /**
     * A white-tinted saved-articles icon, shown only when article saving is enabled in this
     * activity's config.
     */
    private fun showSavedArticlesGoodies() {
        ImageView(this).apply {
            setImageResource(R.drawable.general_article_saved_icon)
            layoutParams = ViewGroup.LayoutParams(
                resources.getDimension(R.dimen.toolbar_item_width).toInt(),
                resources.getDimension(R.dimen.toolbar_item_height).toInt()
            )
            setColorFilter(getColorCompat(R.color.white))
            setOnClickListener {
                onSavedArticlesClick()
            }
            toolbarItemContainer.addView(this)

            WeakReference(this).get()?.visibleIf {
                this@FrontActivity.isArticleSavingEnabled
            }.isNull()
        }
    }

    private fun showArchiveGoodies() {
        // Inflated straight into the container (true), so no addView call is needed.
        FrontToolbarTextLinkBinding.inflate(layoutInflater, toolbarItemContainer, true).apply {
            text = getString(R.string.generic_archive_label)
            onClick = View.OnClickListener { onArchiveClick() }
        }
    }

    private fun showStockMarketGoodies() {
        FrontToolbarTextLinkBinding.inflate(layoutInflater, toolbarItemContainer, true).apply {
            text = getString(R.string.front_top_bar_widget_stock_markets)
            onClick = View.OnClickListener { onStockMarketClick() }
        }
    }

    /**
     * The personal-interest tooltips are queued only for logged-in users, or when tooltips are
     * forced for every screen.
     */
    private fun showPersonalInterestsGoodies() {
        if (
            safe.isLoggedIn ||
            unpersistedSettings.alwaysShowTooltips.isTrue
        ) {
            enqueueTooltip(Tooltip.PersonalInterests)
            enqueueTooltip(Tooltip.NewsSavedArticles)
        }
    }

    private fun showNewsTabGoodies() {
        enqueueTooltip(Tooltip.NewsTab)
    }

    /**
     * Called by the side menu with the page the user chose.
     */
    fun onMenuClick(page: Page) {
        switchFragment(page)
    }

    fun onLoginClick() {
        // Opens login with request code RC_LOGIN and direct-login view, then closes the drawer.
        safeLoginManager.showOrderOptions(this, requestCode = RC_LOGIN, viewType = SafeViewType.DirectLogin)
        sideMenuView.closeDrawers()
    }

    private fun onNotificationsClick() {
        startActivity(componentProvider.createNotificationsActivityIntent(this))
    }

    private fun onArchiveClick() {
        startActivity(componentProvider.createIssuesArchiveActivityIntent(this))
    }

    private fun onStockMarketClick() {
        // Does nothing unless the stock-markets widget config has a page URL. The URL goes through
        // urlUtils before opening in an external viewer.
        remoteConfig.stockMarketsWidget.page?.url?.let { url ->
            urlUtils.getUrl(url).value.toUri().let { uri ->
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }

    private fun onSavedArticlesClick() {
        analytics.sendEvent(
            category = "ui-action",
            action = "click",
            label = "saved_articles_icon"
        )
        // Opens the first configured saved-articles feed. If none exists, only the click event is
        // sent.
        remoteConfig.pages.feedPages(FeedType.SAVED_ARTICLES).firstOrNull()?.let { page ->
            switchFragment(page)
        }
    }

    fun onSettingsClick() {
        switchFragment(FAKE_PAGE_SETTINGS)
    }

    /**
     * The single entry point for page changes. Drawers always close, even when the call then
     * returns early. Analytics are sent before dispatch, so pages that open another activity are
     * logged too.
     */
    fun switchFragment(page: Page, forceReload: Boolean = false) {
        // The local overload handles in-place fragments only. The state changes below happen only
        // when the handler reports that it switched.
        fun switchFragment(newPage: Page) {
            if (fragmentHandler.switchFragment(newPage, true)) {
                if (selectedPage == newPage) {
                    logger.info { "Selected page ${newPage.id} is already selected" }
                } else {
                    logger.info { "Selected page changed to ${newPage.id}" }
                }
                selectedPage = newPage
                // indexOf gives -1 for pages that are not in the bottom menu, for example
                // side-menu pages.
                binding.bottomNavigation.select(bottomMenu.pages.indexOf(newPage))
                onPageChange(newPage)
            }
        }

        logger.debug { "switchFragment $page $forceReload" }
        sideMenuView.closeDrawers()
        // Without forceReload, choosing the current page again does nothing. initMenuAndContent
        // and onLongBackground pass true to force the switch.
        if (!forceReload && selectedPage == page) {
            return
        }
        sendPageAnalytics(page)
        // Settings, weather, notifications, rating and audio features open their own screens and
        // leave selectedPage unchanged. Other features and feeds become fragments, web pages open
        // in a web view activity, and links open through an ACTION_VIEW intent.
        when (page) {
            is FeaturePage -> when (page.featureType) {
                FeatureType.SETTINGS ->
                    startActivity(componentProvider.createSettingsActivityIntent(this))

                FeatureType.WEATHER ->
                    startActivity(componentProvider.createWeatherActivityIntent(this, settings))

                FeatureType.NOTIFICATIONS ->
                    startActivity(componentProvider.createNotificationsActivityIntent(this))

                FeatureType.RATING ->
                    rating.launchReviewUI(this)

                FeatureType.AUDIO ->
                    startActivity(componentProvider.createAudioSectionActivityIntent(this, false))

                else ->
                    switchFragment(page)
            }

            is WebViewPage ->
                startActivity(GenericWebViewActivity.createIntent(this, page.url, page.name))

            is FeedPage ->
                switchFragment(page)

            is Link ->
                Intent(Intent.ACTION_VIEW, urlUtils.getUrl(page.url).value.toUri()).run {
                    startActivity(this)
                }

            is Unknown -> pass()
        }.assertExhaustive()
    }

    /**
     * Returns a Reader so the intent can be resolved against whichever Pages is supplied later.
     * The priority is a page id, then an exact page name, then the PAPERS_OPEN or LIBRARY_OPEN
     * keyword. For example, an intent with both an id and a name uses the id if it matches a page.
     */
    fun getPageFromIntent(intent: Intent): Reader<Pages, Page?> = Reader { pageSet ->
        intent.openFragmentById?.let { pageSet.pageById(it) }
            ?: intent.openFragmentByName?.let { name -> pageSet.firstOrNull { it.name == name } }
            ?: when (intent.openFragment) {
                "PAPERS_OPEN" -> pageSet.firstOrNull { it.isFeature(FeatureType.PAPERS) }
                "LIBRARY_OPEN" -> pageSet.firstOrNull { it.isFeature(FeatureType.LIBRARY) }
                else -> null
            }
    }

    private fun getPageFromBundle(savedInstanceState: Bundle?): Page? {
        // A missing or blank saved id yields null, so the next source in initMenuAndContent is
        // tried.
        val id: String = savedInstanceState?.getString("OPEN_FRAGMENT_BY_URL")?.takeIf { it.isNotBlank() } ?: return null
        return pages.pageById(id)
    }

    private fun getSelectedLandingPage(): Page {
        // The user's chosen landing page overrides the config default.
        val forcedLandingPageId = settings.selectedLandingPage ?: remoteConfig.defaultLandingPageId
        // Falls back to the first configured page, then to a front-page feed. Only an empty result
        // reaches the exception.
        return pages.pageById(forcedLandingPageId)
            ?: remoteConfig.pages.firstOrNull()
            ?: pages.feedPages(FeedType.FRONT_PAGE).first()
            ?: throw RuntimeException("Remote config pages configuration does not contain any page suitable for landing page")
    }

    /**
     * Chooses which pages are reported and how. Papers features and most feeds send nothing,
     * saved-articles and followed-tags feeds and web pages send a section view, and links send a
     * menu event.
     */
    private fun sendPageAnalytics(page: Page) {
        when (page) {
            is FeaturePage -> when (page.featureType) {
                FeatureType.PAPERS -> pass()
                else -> analytics.sendSectionView(
                    this,
                    section = page.name,
                    eventType = EventType.Appear,
                    sectionHierarchy = listOf(page.name),
                    page = page
                )
            }

            is FeedPage -> when (page.feedType) {
                FeedType.FOLLOWED_TAGS,
                FeedType.SAVED_ARTICLES ->
                    analytics.sendSectionView(
                        this,
                        section = page.name,
                        eventType = EventType.Appear,
                        sectionHierarchy = listOf(page.name),
                        page = page
                    )

                else -> pass()
            }

            is WebViewPage -> analytics.sendSectionView(
                this,
                section = page.name,
                eventType = EventType.Appear,
                sectionHierarchy = listOf(page.name),
                page = page
            )

            is Link -> analytics.sendEvent(category = "ui-action", action = "menu", label = page.name)

            is Unknown -> pass()
        }.assertExhaustive()
    }

    /**
     * Maps pages to fragments for the shared FragmentHandler. Page ids serve as tags, and the
     * layout depends on whether the page is the library.
     */
    class FrontFragmentHandler(
        private val componentProvider: ComponentProvider,
        supportFragmentManager: FragmentManager,
        currentTag: String?
    ) : FragmentHandler<Page>(
        fragmentManager = supportFragmentManager,
        currentTag = currentTag
    ) {

        /**
         * Only feeds and the weather, library, papers and podcasts features have fragments.
         * Podcasts reuse the library fragment opened on its podcasts tab. Any other page throws
         * IllegalStateException from checkNotNull.
         */
        override fun createFragment(page: Page): Fragment {
            val fragment: Fragment? = when (page) {
                is FeedPage -> when (page.feedType) {
                    FeedType.SAVED_ARTICLES -> componentProvider.createSavedFragment(page.id)
                    FeedType.FOLLOWED_TAGS -> componentProvider.createTagsFragment()
                    FeedType.SEARCH -> componentProvider.createSearchFragment(page.id)
                    else -> componentProvider.createNewsFragment(page.id)
                }

                is FeaturePage -> when (page.featureType) {
                    FeatureType.WEATHER -> componentProvider.createWeatherFragment(page.id)
                    FeatureType.LIBRARY -> componentProvider.createLibraryFragment(page.name)
                    FeatureType.PAPERS -> componentProvider.createPapersFragment()
                    FeatureType.PODCASTS -> componentProvider.createLibraryFragment(page.name, tab = LibraryInitialTab.PODCASTS)
                    else -> null
                }

                else -> null
            }
            return checkNotNull(fragment) {
                "Only pages represented by Fragment can be created here"
            }
        }

        override fun getTag(page: Page): String {
            logger.debug { "getTag $page" }
            // The page id is the tag, so the currentTag saved in onSaveInstanceState is a page id.
            return page.id
        }

        override fun getLayoutId(page: Page): Int {
            return when {
                // Library pages go into their own container. Everything else shares contentLayout,
                // which currentFragment reads.
                page.isFeature(FeatureType.LIBRARY) -> R.id.libraryLayout

                else -> R.id.contentLayout
            }
        }
    }

    companion object {
        /**
         * Request code passed with the login flow in onLoginClick.
         */
        private const val RC_LOGIN = 1335

        /**
         * On read, an absent or blank extra comes back as null. On write, the value is stored
         * unchanged through identity.
         */
        var Intent.openFragmentById: String? by intentStringOpt().map({ it?.takeIf(String::isNotBlank) }, identity())
        var Intent.openFragmentByName: String? by intentStringOpt().map({ it?.takeIf(String::isNotBlank) }, identity())
        var Intent.openFragment: String? by intentStringOpt().map({ it?.takeIf(String::isNotBlank) }, identity())

        /**
         * Phones get the portrait-only activity class unless the user enabled rotation. Tablets
         * always get FrontActivity.
         */
        fun createIntent(context: Context, settings: Settings): Intent {
            val useOnlyPortraitOrientation =
                context.getDeviceType() != DeviceType.TABLET && !settings.rotatePhoneActivities
            val activityClass =
                if (useOnlyPortraitOrientation) {
                    FrontActivityPortrait::class.java
                } else {
                    FrontActivity::class.java
                }
            return Intent(context, activityClass)
        }

        /**
         * Sets all three selectors. getPageFromIntent uses the first one that resolves, in id,
         * name, keyword order.
         */
        fun createIntent(context: Context, settings: Settings, openFragmentById: String?, openFragmentByName: String?, openFragment: String?): Intent {
            val intent = createIntent(context, settings)
            intent.openFragmentById = openFragmentById
            intent.openFragmentByName = openFragmentByName
            intent.openFragment = openFragment
            return intent
        }

        fun createIntentByName(context: Context, settings: Settings, customFragmentName: String?) = createIntent(context, settings).apply {
            openFragmentByName = customFragmentName
        }

        fun createIntentById(context: Context, settings: Settings, fragmentId: String?) = createIntent(context, settings).apply {
            openFragmentById = fragmentId
        }

        /**
         * The keywords set here are the same strings getPageFromIntent matches to the papers and
         * library features.
         */
        fun createIntent(context: Context, settings: Settings, openFragment: ComponentProvider.FrontActivityFragment) = createIntent(context, settings).apply {
            val openFragmentExtra = when (openFragment) {
                ComponentProvider.FrontActivityFragment.PAPERS -> "PAPERS_OPEN"
                ComponentProvider.FrontActivityFragment.LIBRARY -> "LIBRARY_OPEN"
            }
            this.openFragment = openFragmentExtra
        }
    }
}
