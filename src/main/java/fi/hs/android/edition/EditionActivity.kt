/*
 * Hosts an edition as a ViewPager of its parts, both sections and ads, with a TabLayout that has
 * tabs for sections only. The reader's place is kept as a PositionMarker, which is a section's
 * laneId or an ad's position, and is turned into a page index against the current edition, so it
 * is saved and restored by identity rather than by index. Each emission of editionObservable
 * rebuilds the tabs, a new SectionAdapter and the page listener. OnPageChangeListener then maps
 * pages to tabs, updates the marker and sends section analytics, while the control panel slides
 * away for ad pages and back for sections.
 */
package fi.hs.android.edition

import android.os.Bundle
import com.fenravo.android.extensions.putEnum
import com.fenravo.android.pass
import fi.hs.android.database.boa.EditionAd
import fi.hs.android.database.boa.EditionPart
import fi.hs.android.database.boa.EditionSection
import mu.KotlinLogging
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.fenravo.android.ColorAttrWrapper
import com.fenravo.android.MeasureSpecBuilder
import com.fenravo.android.attrToColorAttrOrRes
import com.fenravo.android.intentString
import com.fenravo.android.isNotNull
import com.fenravo.android.runInUi
import com.fenravo.android.throwIfDebug
import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp
import fi.hs.android.common.DeviceType
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.analytics.Action
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.providers.AdFragment
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DataBindingComponentsProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.api.toEditionId
import fi.hs.android.common.databinding.SnapBindActivity
import fi.hs.android.common.deviceType
import fi.hs.android.database.EditionDatabase
import fi.hs.android.database.boa.Edition
import fi.hs.android.edition.databinding.EditionActivityBinding
import fi.hs.android.edition.databinding.EditionTabBinding
import fi.hs.android.recyclerviewsegment.bindingInflaterWithComponent
import fi.hs.android.richiead.RichieAdCacheViewModel
import fi.hs.android.richiead.SlotAdFlightPagerAdapter
import fi.selbenix.ads.AdManager
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.lazyWrapper
import info.ljungqvist.yaol.mutableObservable
import info.ljungqvist.yaol.android.closeOnDestroy
import info.ljungqvist.yaol.android.observableField
import info.ljungqvist.yaol.android.primitive
import info.ljungqvist.yaol.android.runAndOnChangeOnMain
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

internal const val SAVED_LAST_VIEWED_POSITION_KEY = "currentPositionType"
internal const val SAVED_LAST_VIEWED_POSITION_VALUE_KEY = "currentPositionValue"

private val logger = KotlinLogging.logger {}

/**
 * Reverses putPositionMarker. The stored type is used as an index into PositionType.values(), and
 * the default -1 means nothing was stored, which yields ZeroPosition. A missing ad position string
 * falls back to an empty string.
 */
fun getPositionMarker(bundle: Bundle): PositionMarker {
    val positionType: PositionType? =
        bundle.getInt(SAVED_LAST_VIEWED_POSITION_KEY, -1).let { id ->
            if (id < 0) {
                null
            } else {
                PositionType.values()[id]
            }
        }
    return when (positionType) {
        PositionType.SECTION -> {
            SectionPosition(bundle.getLong(SAVED_LAST_VIEWED_POSITION_VALUE_KEY))
        }
        PositionType.AD -> {
            AdPosition(
                bundle.getString(SAVED_LAST_VIEWED_POSITION_VALUE_KEY) ?: ""
            )
        }
        null -> {
            ZeroPosition
        }
    }
}

/**
 * The when has no else branch, so a section is identified by its laneId and an ad by its position.
 * ZeroPosition is never returned here, so it matches no part in currentPageIndexOf.
 */
fun EditionPart.positionMarker(): PositionMarker = when (this) {
    is EditionAd -> AdPosition(position)
    is EditionSection -> SectionPosition(laneId)
}

/**
 * The index of the edition part at the marker; 0 when there is no edition or no such part.
 */
internal fun currentPageIndexOf(marker: PositionMarker, edition: Edition?): Int =
    edition?.parts?.indexOfFirst { it.positionMarker() == marker }?.takeIf { it >= 0 } ?: 0

/**
 * ZeroPosition writes nothing, so getPositionMarker later reads the default -1 and gives
 * ZeroPosition back.
 */
fun putPositionMarker(bundle: Bundle, oldPosition: PositionMarker) {
    when (oldPosition) {
        is SectionPosition -> {
            bundle.putEnum(SAVED_LAST_VIEWED_POSITION_KEY, PositionType.SECTION)
            bundle.putLong(SAVED_LAST_VIEWED_POSITION_VALUE_KEY, oldPosition.laneId)
        }
        is AdPosition -> {
            bundle.putEnum(SAVED_LAST_VIEWED_POSITION_KEY, PositionType.AD)
            bundle.putString(SAVED_LAST_VIEWED_POSITION_VALUE_KEY, oldPosition.position)
        }

        ZeroPosition -> pass // no position stored
    }
}

/**
 * Passed by EditionBindingUtils when it opens an article; onActivityResult reacts only to this
 * code together with RESULT_OK.
 */
internal const val REQUEST_CODE_FOR_ARTICLE = 1234

sealed class EditionActivity : SnapBindActivity<EditionActivityBinding>() {

    companion object {

        var Intent.editionId: EditionId by intentString().toEditionId()

        /**
         * Tablets, and phones with rotatePhoneActivities set, get EditionActivityTablet; other
         * phones get EditionActivityPortrait. The edition id travels as an intent string extra.
         */
        fun createIntent(context: Context, settings: Settings, editionId: EditionId): Intent {
            val targetClass =
                if (context.deviceType == DeviceType.TABLET || settings.rotatePhoneActivities) {
                    EditionActivityTablet::class
                } else {
                    EditionActivityPortrait::class
                }
            return Intent(
                context, targetClass.java
            ).apply {
                this.editionId = editionId
            }
        }
    }

    val componentProvider: ComponentProvider by inject()
    val db: EditionDatabase by inject()
    val analytics: Analytics by inject()
    val bindingComponentsProvider: DataBindingComponentsProvider by inject()
    val adManager: AdManager by inject()
    val unpersistedSettings: UnpersistedSettings by inject()

    val adCache: RichieAdCacheViewModel by viewModel()

    /**
     * Held in an observable so currentFragmentObservable follows whichever adapter is current;
     * sectionAdapter reads and writes through it.
     */
    private val sectionAdapterObservable: MutableObservable<SectionAdapter?> = mutableObservable(null)
    internal var sectionAdapter: SectionAdapter? by sectionAdapterObservable

    override val statusBarColorAttrOrRes: ColorAttrWrapper =
        R.attr.snap_color_bg_main.attrToColorAttrOrRes()

    /**
     * Null while there is no adapter; otherwise it follows that adapter's current fragment, which
     * drives the control panel in onCreate.
     */
    private val currentFragmentObservable: Observable<Fragment?> =
        sectionAdapterObservable.flatMapNullable { it?.currentFragmentObservable }

    override val inflater: (LayoutInflater, ViewGroup?, Boolean) -> EditionActivityBinding by lazy {
        EditionActivityBinding::inflate.bindingInflaterWithComponent(
            bindingComponentsProvider.createForEdition(
                intent.editionId
            )
        )
    }

    /**
     * Null until the edition is loaded, and also for any database result that is not a success.
     */
    val editionObservable: Observable<Edition?> by lazy {
        db.getEdition(intent.editionId).observable { null }
    }

    private val currentPositionMarkerObservable: MutableObservable<PositionMarker> =
        mutableObservable(ZeroPosition)
    var currentPositionMarker: PositionMarker by currentPositionMarkerObservable

    /**
     * Recomputed whenever either the marker or the edition changes. Example: with parts [section
     * lane 3, ad, section lane 5], SectionPosition(5) gives 2 and ZeroPosition gives 0.
     */
    val currentPageIndexObservable: Observable<Int> by lazy {
        currentPositionMarkerObservable.join(editionObservable, ::currentPageIndexOf)
    }
    val currentPageIndex: Int by lazyWrapper { currentPageIndexObservable }

    /**
     * Entry i counts the sections before part i. For a section page that count is its own tab
     * index, and for an ad page it is the tab of the next section. Example: [section, ad, section,
     * section] folds to [0,1,1,2,3], and dropping the last entry gives [0,1,1,2]. With no edition
     * the list is empty.
     */
    val pagePosToTabPosObservable: Observable<List<Int>> by lazy {
        editionObservable.map {
            it?.parts?.fold(listOf(0)) { acc, part ->
                (acc + (acc.last() + if (part is EditionSection) 1 else 0))
            }?.dropLast(1) ?: listOf()
        }
    }
    val pagePosToTabPos: List<Int> by lazyWrapper { pagePosToTabPosObservable }

    /**
     * Both animators are kept so that each direction can cancel the other's running animation.
     */
    private var hideAnimator: ValueAnimator? = null
    private var showAnimator: ValueAnimator? = null

    /**
     * Set when returning from an article, so the page change that follows sends no analytics;
     * onPageSelected clears it.
     */
    private var backFromArticle: Boolean = false
    /**
     * Set by a tab click that changes the page, so the next onPageSelected reports a menu click.
     */
    private var isMenuClick: Boolean = false
    /**
     * Start of the current section's visible period. It is set on appear and used up on disappear
     * to give the stay time.
     */
    private var visibilityStartTimeStamp: Timestamp.RelativeTime? = null
    /**
     * Holds the state the panel is heading to. It is set as soon as an animation starts, not when
     * the animation ends.
     */
    private var controlPanelVisibility: Boolean = true

    /**
     * Wraps TabLayout's own listener and translates pager positions into tab positions, since ad
     * pages have no tab. Each instance is bound to one edition and adapter, and onCreate replaces
     * it whenever a new edition arrives.
     */
    internal inner class OnPageChangeListener(
        tabLayout: TabLayout, val edition: Edition, val adapter: SlotAdFlightPagerAdapter<*>
    ) : ViewPager.OnPageChangeListener {

        private val tabLayoutOnPageChangeListener =
            TabLayout.TabLayoutOnPageChangeListener(tabLayout)

        override fun onPageScrollStateChanged(state: Int) =
            tabLayoutOnPageChangeListener.onPageScrollStateChanged(state)

        override fun onPageScrolled(
            position: Int, positionOffset: Float, positionOffsetPixels: Int
        ) {
            // adapter.toPageIndex turns the pager position into an index into edition.parts before
            // the tab lookup.
            val currentPageIndex = adapter.toPageIndex(position)
            val tabPos = pagePosToTabPos[currentPageIndex]
            // When scrolling out of an ad page, a zero offset is passed so the tab indicator stays
            // on the ad's tab instead of sliding toward its neighbour.
            if (editionObservable.value?.parts?.get(currentPageIndex) is EditionAd) {
                tabLayoutOnPageChangeListener.onPageScrolled(tabPos, 0F, 0)
            } else {
                tabLayoutOnPageChangeListener.onPageScrolled(
                    tabPos, positionOffset, positionOffsetPixels
                )
            }
        }

        override fun onPageSelected(position: Int) {
            // Read before currentPositionMarker changes below, so it still holds the page being
            // left.
            val currentPageIndex = this@EditionActivity.currentPageIndex
            val pageIndex = adapter.toPageIndex(position)
            logger.debug("Current page pos is $currentPageIndex, new page pos is $pageIndex")
            if (!backFromArticle) {
                // Sends a disappear event for the old page and an appear event for the new one.
                // The difference of the two indexes gives the direction; for example, moving from
                // page 2 to page 4 gives +2.
                sendAnalytics(currentPageIndex, false, isMenuClick, pageIndex - currentPageIndex)
                sendAnalytics(pageIndex, true, isMenuClick, pageIndex - currentPageIndex)
            }
            // Updating the marker also updates currentPageIndexObservable, and with it each tab's
            // selected state.
            currentPositionMarker = edition.parts.getOrNull(pageIndex)?.positionMarker() ?: ZeroPosition
            this@EditionActivity.isMenuClick = false
            backFromArticle = false
            sectionAdapter?.setCurrentPosition(pageIndex)

            // Uses the same page-to-tab table as onPageScrolled, so the tab layout selects the
            // section's tab, or the next section's tab for an ad.
            val tabPos = pagePosToTabPos[pageIndex]
            logger.debug("New tab pos is $tabPos")
            setSectionColor(edition, pageIndex, binding.tabs::setSubtleColor)
            tabLayoutOnPageChangeListener.onPageSelected(tabPos)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hides the control panel when there is no fragment or the fragment is an ad, and shows it
        // otherwise.
        currentFragmentObservable.runAndOnChangeOnMain {
            when(it) {
                null -> hideControlPanel()
                is AdFragment -> hideControlPanel()
                else -> showControlPanel()
            }
        }.closeOnDestroy(this)

        editionObservable.runAndOnChangeOnMain { edition ->
            if (edition != null) {
                // A fresh start begins at the first part; a restored activity takes the marker
                // saved in onSaveInstanceState.
                currentPositionMarker = if (savedInstanceState == null) {
                    edition.parts.getOrNull(0)?.positionMarker() ?: ZeroPosition
                } else {
                    getPositionMarker(savedInstanceState)
                }
                init(edition)
                // The panel's height is measured before the adapter exists and is passed on as the
                // sections' top padding, so section content starts below the panel.
                val controlPanelHeight = measureControlPanel()
                // An adapter already exists only when a later edition replaces an earlier one. In
                // that case a disappear event closes the visible period of the current page first.
                if (sectionAdapter.isNotNull) {
                    sendAnalytics(currentPageIndex, false, false, 0)
                }
                val adapter = SectionAdapter(
                    this@EditionActivity,
                    adManager,
                    componentProvider,
                    supportFragmentManager,
                    adCache,
                    intent.editionId,
                    edition,
                    controlPanelHeight
                )
                sectionAdapter = adapter

                binding.pager.apply {
                    // Earlier listeners hold the previous edition and adapter, so they are removed
                    // before the new listener is added.
                    clearOnPageChangeListeners()
                    addOnPageChangeListener(OnPageChangeListener(binding.tabs, edition, adapter))
                    this.adapter = adapter
                }

                // When starting on an ad, the panel is moved up by its height at once, without
                // animation, and marked hidden.
                if (currentPositionMarker is AdPosition) {
                    binding.controlPanel.translationY = -controlPanelHeight.toFloat()
                    controlPanelVisibility = false
                }
                setToolbarTitle(edition)
                sendAnalytics(currentPageIndex, true, false, 0)
            }
        }.closeOnDestroy(this)

        setSupportActionBar(binding.toolbar)
        binding.backButton.backButton.setOnClickListener { onBackPressed() }
        isMenuClick = false
        backFromArticle = false
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    /**
     * Measured with unspecified specs so that a height is available before the view has been laid
     * out.
     */
    fun measureControlPanel(): Int {
        binding.controlPanel.measure(
            MeasureSpecBuilder.unspecified,
            MeasureSpecBuilder.unspecified
        )
        return binding.controlPanel.measuredHeight
    }

    fun init(edition: Edition) {
        val sections = edition.parts
        createCustomTabs(sections)
        val lastPageIndex = sections.size - 1
        // currentPageIndexOf falls back to 0, so this check fails only when parts is empty:
        // lastPageIndex is then -1, and the range 0..-1 is empty.
        if (currentPageIndex !in 0..lastPageIndex) {
            throwIfDebug("Edition parts is empty for '${intent.editionId}' having id=${edition.id.value} sections.size=${sections.size} currentPosition=$currentPageIndex")
            currentPositionMarker = ZeroPosition
        }
        setSectionColor(edition, currentPageIndex, binding.tabs::setSubtleColor)
        if (sections.getOrNull(currentPageIndex) is EditionSection) {
            showControlPanel()
        }
    }

    /**
     * The tabs are rebuilt from scratch, one per section. index is the part's page index, not its
     * tab index.
     */
    fun createCustomTabs(sections: List<EditionPart>) {
        binding.tabs.removeAllTabs()
        sections.forEachIndexed { index, part ->
            if (part is EditionSection) {
                val tabBinding = EditionTabBinding.inflate(layoutInflater, binding.tabs, false)
                // A tab is selected only while the current page is its own section, so no tab
                // state is marked selected on ad pages.
                val state = MagazineTabState(
                    isSelectedObservable = currentPageIndexObservable
                        .map { it == index }
                        .primitive(),
                    labelObservable = immutableObservable(part.title).observableField()
                )
                tabBinding.state = state
                tabBinding.tab.setOnClickListener {
                    sectionAdapter?.let {
                        // Converts the page index into a pager position. isMenuClick is set only
                        // when the page actually changes, so clicking the current tab records no
                        // click.
                        val position = it.toPosition(index)
                        isMenuClick = position != binding.pager.currentItem
                        binding.pager.currentItem = position
                    }
                }

                val tab = binding.tabs.newTab()
                tab.customView = tabBinding.root
                binding.tabs.addTab(tab)
            }
        }
    }

    /**
     * Ad pages get black. The setter runs through runInUi.
     */
    fun setSectionColor(edition: Edition, position: Int, setter: (Int) -> Unit) {
        runInUi {
            setter((edition.parts[position] as? EditionSection)?.color ?: Color.BLACK)
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart and onStop bracket the visible period of the current section, so the stay time
        // leaves out time spent in the background.
        sendAnalytics(currentPageIndex, true, false, 0)
        unpersistedSettings.magazineWasOpened = true
    }

    override fun onStop() {
        super.onStop()
        sendAnalytics(currentPageIndex, false, false, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from an article opened with REQUEST_CODE_FOR_ARTICLE moves the
        // pager. The article's section comes back in the articleSection extra and is matched by
        // title or lane id.
        if (requestCode == REQUEST_CODE_FOR_ARTICLE && resultCode == Activity.RESULT_OK) {
            backFromArticle = true
            val sectionsAdapter = sectionAdapter
            val section = data?.getStringExtra("articleSection")
            if (sectionsAdapter != null && section != null) {
                binding.pager.currentItem = sectionsAdapter.getSectionPosition(section)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so the marker becomes part of the saved state.
        putPositionMarker(outState, currentPositionMarker)
        super.onSaveInstanceState(outState)
    }

    fun setToolbarTitle(edition: Edition) {
        binding.toolbarTitle.title.text = edition.getDateForCoverOrTitleBar(this)
        // Blanks the toolbar's own title so that only the custom title view shows the edition
        // date.
        binding.toolbar.title = ""
    }

    fun hideControlPanel() {
        // Acts only while the panel is showing. It cancels a running show animation, and unless a
        // hide animation is already running, it starts a new one from the current translation to
        // minus the panel's height.
        if (controlPanelVisibility) {
            showAnimator?.cancel()
            if (hideAnimator == null || hideAnimator?.isRunning == false) {
                hideAnimator = createControlPanelAnimator(
                    binding.controlPanel,
                    binding.controlPanel.translationY,
                    -binding.controlPanel.height.toFloat()
                ).apply {
                    start()
                }
            }
            controlPanelVisibility = false
        }
    }

    fun showControlPanel() {
        // Mirrors hideControlPanel and animates the panel back to translation 0.
        if (!controlPanelVisibility) {
            hideAnimator?.cancel()
            if (showAnimator == null || showAnimator?.isRunning == false) {
                showAnimator = createControlPanelAnimator(
                    binding.controlPanel,
                    binding.controlPanel.translationY,
                    0F
                ).apply {
                    start()
                }
            }
            controlPanelVisibility = true
        }
    }

    /**
     * Moves the view's translationY from the start value to the end value over 500 ms, easing in
     * and out.
     */
    fun createControlPanelAnimator(view: View, from: Float, to: Float): ValueAnimator =
        ValueAnimator.ofFloat(from, to).apply {
            addUpdateListener {
                view.translationY = it.animatedValue as Float
            }
            duration = 500L
            interpolator = AccelerateDecelerateInterpolator()
        }

    fun sendAnalytics(position: Int, isShown: Boolean, isFromMenu: Boolean, direction: Int) {
        // Only section pages report. getEditionSection returns null for ads, in which case nothing
        // is sent and the timer is left untouched.
        sectionAdapter?.getEditionSection(position)?.run {
            var stayTimeDuration: Duration? = null
            // An appear event starts the timer, and a disappear event reads the elapsed time and
            // clears it, so a disappear without a preceding appear sends no duration.
            if (isShown) {
                visibilityStartTimeStamp = Timestamp.RelativeTime.now()
            } else {
                stayTimeDuration = visibilityStartTimeStamp?.elapsed
                visibilityStartTimeStamp = null
            }
            // A menu click takes precedence over direction; a positive direction is a swipe right
            // and anything else a swipe left. The action is sent only when the direction is
            // non-zero, so onStart, onStop and the first page send none.
            val action = when {
                isFromMenu -> Action.Click
                direction > 0 -> Action.SwipeRightCat
                else -> Action.SwipeLeftCat
            }
            val type = when {
                isShown && isFromMenu -> EventType.Click
                isShown -> EventType.Appear
                else -> EventType.Disappear
            }
            logger.debug {
                "Section view $title: isShown=$isShown, isFromMenu=$isFromMenu, direction=$direction, stayTime=$stayTimeDuration"
            }

            analytics.sendSectionView(
                this@EditionActivity,
                analyticsMetadata,
                eventType = type,
                action = if (direction != 0) action else null,
                duration = stayTimeDuration
            )
        }
    }
}
