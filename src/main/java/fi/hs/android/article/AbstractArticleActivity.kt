/*
 * Hosts a swipeable pager of articles. parseIntent reads the opened article, an optional id list,
 * the page and the source from intent extras; articleIds builds the pager list from them; and
 * setting viewPagerAdapter attaches it and jumps to the opened article. Page changes reach
 * onPageSelected through PageChangeListener, which swaps itemId, ends the previous article's view
 * event, starts the new one's and counts each newly visited position once. sendAnalytics times
 * each appear–disappear span, and sendAnalyticsInternal reports it once the entry has loaded.
 * onCreate must parse the intent before anything reads itemId or articleIds.
 */
package fi.hs.android.article

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.databinding.ViewDataBinding
import androidx.viewpager.widget.ViewPager
import com.fenravo.android.ColorAttrOrRes
import com.fenravo.android.colorResToColorAttrOrRes
import com.fenravo.android.extensions.isFinishingOrDestroyed
import com.fenravo.android.extensions.notificationManager
import com.fenravo.android.extensions.sequenceOfNotNull
import com.fenravo.android.intentBoolean
import com.fenravo.android.intentSerializable
import com.fenravo.android.intentString
import com.fenravo.android.intentStringListOpt
import com.fenravo.android.intentStringOpt
import com.fenravo.android.map
import com.fenravo.android.runInUi
import com.fenravo.android.time.Timestamp
import fi.hs.android.analytics.FirebaseEvents
import fi.hs.android.common.SnapUtils
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.Id
import fi.hs.android.common.api.analytics.Action
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.db.toOption
import fi.hs.android.common.api.notifications.NotificationTracker
import fi.hs.android.database.whenReady
import fi.hs.android.richiead.RichieAdCacheViewModel
import fi.selbenix.ads.AdManager
import info.ljungqvist.yaol.android.closeOnDestroy
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.lang.ref.WeakReference

/**
 * Subclasses supply the pager, back button, app bar, toolbar wrapper and status bar views for
 * their binding, plus the section title logic.
 */
abstract class AbstractArticleActivity<B : ViewDataBinding> :
    AbstractArticleToolbarActivity<B>() {

    val adManager: AdManager by inject()
    internal val firebaseEvents: FirebaseEvents by inject()
    val notificationTracker: NotificationTracker by inject()
    val adCache: RichieAdCacheViewModel by viewModel()

    /**
     * True only on a fresh create with the share extra set; onResume clears it after one use.
     */
    private var openShare: Boolean = false

    /**
     * Pager position last handled; getActionRef compares the pager's current item against it to
     * tell swipe direction.
     */
    private var currentPosition = 0

    protected var hasBeenSwiped = false
    override var pageId: String? = null
    private var pageName: String? = null

    /**
     * Set in onCreate to the intent's article, so sendAnalyticsInternal keeps the intent's source
     * for it and gives every other article a swipe source.
     */
    private var originalItemId: Id = Id.DUMMY

    // The intent's id list is used only if it contains the opened article; otherwise the opened article is put first
    open val articleIds: List<Id> by lazy {
        // Lazy, so it must first be read after parseIntent has set itemId and intentItemIds.
        val intentIds = intentItemIds?.asSequence() ?: emptySequence()
        val matchingIds = intentIds.takeIf { itemId.value in it }
        // Example: intent ids [a, b, c] with itemId b gives [a, b, c]; itemId d gives [d, a, b,
        // c]; with no id list the result is just [itemId], before addAds runs.
        val ids = matchingIds ?: sequenceOfNotNull(itemId.value).plus(intentIds)
        ids.map { ArticleId(it) }.toList().addAds()
    }

    private val viewPagerAdapterObservable = mutableObservable<AbstractArticleViewPagerAdapter?>(null)

    var viewPagerAdapter by viewPagerAdapterObservable

    /**
     * Runs on the UI thread and does nothing once the activity is finishing or destroyed.
     */
    private val viewPagerAdapterListener: (AbstractArticleViewPagerAdapter?) -> Unit = { adapter ->
        runInUi {
            if (!isFinishingOrDestroyed()) {
                getViewPager(binding).adapter = adapter
                currentPosition = articleIds.indexOfFirst { it.value == itemId.value }
                getViewPager(binding).currentItem = currentPosition
                previousVisitedPage = currentPosition
                // Marking the opened position here keeps onPageSelected from counting it again,
                // since onCreate already counted it.
                visitedPages.add(currentPosition)
                setSectionTitle()
            }
        }
    }

    override val statusBarColorAttrOrRes: ColorAttrOrRes =
        colorResToColorAttrOrRes(R.color.transparent)

    abstract fun getViewPager(binding: B): ViewPager

    abstract fun getBackButton(binding: B): View

    abstract fun getBarLayout(binding: B): NestedWebViewAppBarLayout?

    abstract fun getToolbarWrapper(binding: B): View

    abstract fun getStatusBarBackground(binding: B): View

    /**
     * Reset on every appear call; a disappear call measures from it.
     */
    private var visibilityStartTimeStamp: Long = System.currentTimeMillis()

    private var previousVisitedPage: Int? = null
    private var visitedPages = mutableSetOf<Int>()

    private val creationTime = Timestamp.AbsoluteTime.now()

    /**
     * allowShare is false when restoring from saved state, so the share action is not repeated
     * after recreation; pageId "search" marks the source as in-app search.
     */
    open fun parseIntent(intent: Intent, allowShare: Boolean) {
        itemId = intent.articleId
        intentItemIds = intent.articleIdList
        pageId = intent.pageId
        pageName = intent.source.pageName
        source = intent.source.copy(pageId = pageId, pageName = pageName, isInAppSearch = pageId == "search")
        openShare = allowShare && intent.shareKey
    }

    private var intentItemIds: List<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewPagerAdapterObservable.onChange(viewPagerAdapterListener)

        // savedInstanceState is null only on the first creation.
        parseIntent(intent, savedInstanceState == null)

        // Lay the content out behind the status bar
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // Runs now and on each later itemId change, cancelling any notification for the shown
        // article; blank ids are skipped.
        itemIdObservable.runAndOnChange { articleId ->
            articleId.value.takeIf { it.isNotBlank() }?.let {
                notificationTracker.cancelNotification(this.notificationManager, SnapUtils.articleNotificationId(it))
            }
        }.closeOnDestroy(this)

        title = ""

        getBackButton(binding).setOnClickListener { onBackPressed() }

        getViewPager(binding).addOnPageChangeListener(
            PageChangeListener(this)
        )

        // Taken after parseIntent, so it holds the intent's article.
        originalItemId = itemId

        // The toolbar follows the current fragment of whichever adapter is set, or null while none
        // is; the returned subscriptions close on destroy.
        setupArticleActivityToolbarHandler(
            this,
            viewPagerAdapterObservable.flatMap { it?.currentFragmentObservable ?: immutableObservable(null) },
            themeObservable,
            layoutModelObservable.map { it?.getOptions()?.topStyle == ArticleTopStyle.TRANSPARENT },
            textToSpeechActiveObservable,
            getBarLayout(binding),
            listOf(
                getToolbarWrapper(binding),
                getStatusBarBackground(binding)
            )
        ).forEach { it.closeOnDestroy(this) }

        // Counts the opened article.
        unpersistedSettings.numberOfOpenedArticles++
    }

    override fun onStart() {
        super.onStart()

        setSectionTitle()
        // Paired with the disappear call in onStop, so time in the background is not counted as
        // viewing time.
        sendAnalytics(itemId, true)
    }

    /**
     * Finishes the activity after a long time in the background.
     */
    override fun onLongBackground() {
        super.onLongBackground()
        finish()
    }

    override fun onResume() {
        super.onResume()

        if (openShare) {
            openShare = false
            // Waits until the article has loaded, opens the share action once, then returns true
            // to stop listening.
            articleObservable.runAndOnChangeUntilTrue {
                it.toOption()?.let {
                    openShare()
                    true
                } ?: false
            }.closeOnDestroy(this)
        }
    }

    override fun onStop() {
        super.onStop()

        sendAnalytics(itemId, false)
    }

    open fun setSectionHeader(itemId: Id) {}

    abstract fun setSectionTitle()

    fun fade(visible: Boolean, view: View) {
        SnapUtils.animateVisibilityChange(visible, view, R.anim.slide_in_top_no_fade, R.anim.slide_out_top_no_fade)
    }

    fun View.fadeOut() = fade(false, this)

    fun View.fadeIn() = fade(true, this)

    /**
     * Holds the activity weakly so the pager does not keep it alive; only page selection is
     * forwarded.
     */
    class PageChangeListener<B : ViewDataBinding>(activity: AbstractArticleActivity<B>) : ViewPager.OnPageChangeListener {

        private val weakActivity = WeakReference(activity)

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            weakActivity.get()?.onPageSelected(position)
        }

    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        analytics.onUserInteraction()
    }

    fun onPageSelected(currentPosition: Int) {
        analytics.sendEvent("gesture", "swipe", "from-article: ${itemId.value}")
        getBarLayout(binding)?.setExpanded(true, false)
        // The first call with a nonzero start is the jump to the opened article, so the swap is
        // skipped and itemId keeps it; with a start of 0 the first call is already a move away.
        // Example: opened at 3, the call for 3 is skipped, a swipe to 4 ends 3's view and starts
        // articleIds[toPageIndex(4)].
        if (this.hasBeenSwiped || this.currentPosition == 0) {
            // End the view of the previous article and start the view of the selected one
            sendAnalytics(itemId, false)
            itemId = viewPagerAdapter?.let {
                // toPageIndex maps the pager position to an index into articleIds; without an
                // adapter itemId becomes Id.DUMMY.
                articleIds[it.toPageIndex(currentPosition)]
            } ?: Id.DUMMY
            sendAnalytics(itemId, true)
        }
        this.currentPosition = currentPosition
        this.hasBeenSwiped = true
        setSectionTitle()
        setSectionHeader(itemId)
        // Each position adds to the opened-article count only once per activity.
        if (!visitedPages.contains(currentPosition)) {
            visitedPages.add(currentPosition)
            unpersistedSettings.apply {
                numberOfOpenedArticles++
            }
        }
        updateToolbarWidget(currentPosition)
    }

    /**
     * Example: appear at 10 000 ms and disappear at 75 500 ms gives 65 seconds, truncated by
     * integer division; an appear call resets the start and reports 0.
     */
    fun sendAnalytics(itemId: Id, visible: Boolean, skipCheck: Boolean = false) {
        val timeSpentViewingArticle = when {
            !visible -> (System.currentTimeMillis() - visibilityStartTimeStamp) / 1000
            else -> {
                visibilityStartTimeStamp = System.currentTimeMillis()
                0L
            }
        }
        // The grid row is always 1 from here.
        sendAnalyticsInternal(itemId, visible, skipCheck, 1, timeSpentViewingArticle)
    }

    open fun sendAnalyticsInternal(
        itemId: Id,
        appear: Boolean,
        skipCheck: Boolean,
        gridRow: Int,
        timeSpentViewingArticle: Long
    ) {
        (itemId as? ArticleId)
            ?.let { getArticleEntry(it) }
            ?.whenReady {
                // Reports only when the entry has loaded with a value; non-article ids are
                // ignored.
                it.toOption()?.let {
                    val source = if (itemId == originalItemId) this.source else ArticleSource.Builder.SWIPE(pageId, pageName).build()
                    logger.debug {
                        "sendAnalytics ${itemId.value} \"${it.mainHeader}\" appear=$appear activity=${this.javaClass.simpleName} time=$timeSpentViewingArticle"
                    }
                    analytics.articleViewBuilder(it, source, getActionRef(skipCheck), timeSpentViewingArticle, appear).sendAnalytics(this)
                    // The paywall event is sent only on appear, when the entitlements call for the
                    // hard paywall.
                    if (appear && userEntitlements.shouldShowHardPaywall(it)) {
                        firebaseEvents.sendEvent(
                            "paywall",
                            "show kovamuuri",
                            null,
                            null
                        )
                    }
                }
            }
    }

    /**
     * skipCheck forces Click; otherwise notification, then widget, then the pager's item compared
     * with currentPosition gives the swipe direction, and equal positions fall back to Click.
     */
    fun getActionRef(beacon: Boolean): Action =
        when {
            beacon -> Action.Click
            openedFromNotification -> Action.Notif
            openedFromWidget -> Action.Widget
            getViewPager(binding).currentItem < currentPosition -> Action.SwipeRightArticle
            getViewPager(binding).currentItem > currentPosition -> Action.SwipeLeftArticle
            else -> Action.Click
        }

    companion object {

        /**
         * Stored as a plain string extra and wrapped in ArticleId when read.
         */
        var Intent.articleId: ArticleId
                by intentString().map({ ArticleId(it) }, { it.value })

        var Intent.articleIdList: List<String>?
                by intentStringListOpt()

        var Intent.pageId: String? by intentStringOpt()

        var Intent.source: ArticleSource by intentSerializable<ArticleSource>()

        var Intent.shareKey: Boolean by intentBoolean(false)

        /**
         * pageId is copied from the source, and the id list is written only when given.
         */
        fun Intent.addAttributes(
            context: Context,
            articleId: String,
            source: ArticleSource,
            articles: List<String>? = null,
            openShare: Boolean = false
        ): Intent =
            apply {
                this.articleId = ArticleId(articleId)
                this.source = source
                this.shareKey = openShare
                this.pageId = source.pageId
                articles?.let { this.articleIdList = it }
            }.run {
                // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity; addFlags returns the same intent.
                takeIf { context is Activity } ?: addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

    }

}
