/*
 * Backs one article in a recycler view segment. setArticle stores the article, and observable
 * joins it with the hard-paywall flag from user entitlements into Data. Each Data is handled by
 * update, which rebuilds the ad provider and hands the article to
 * ArticleDelegateHelper.processParts. The ad provider is shared by update and the attach and
 * detach callbacks, which load it and tear it down. File chooser requests and the active state
 * follow whichever fragment is currently set, and the Context helpers size the ad from resources
 * and screen width.
 */
package fi.hs.android.article

import android.content.Context
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.fragment.app.Fragment

import androidx.recyclerview.widget.RecyclerView
import com.fenravo.android.extensions.metrics
import com.fenravo.android.extensions.windowManager

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.AdFactoryProvider
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.deviceType
import fi.hs.android.common.state.UserEntitlements
import fi.hs.android.common.ui.EmbedWebView
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class ArticleContentSegment constructor(
    remoteConfigComponent: Observable<out RemoteConfig>,
    articleDelegateHelper: ArticleDelegateHelper,
    userEntitlements: UserEntitlements,
    isInMagazine: Boolean,
    pageId: String
) : Segment<ArticleContentSegment.Data>() {

    /**
     * Replaced on every update and cleared on detach. It is null when no activity was available or
     * after detach, and then processParts is skipped.
     */
    var adProvider: AdProvider? = null

    private val config: RemoteConfig by remoteConfigComponent
    private val fragmentObservable = mutableObservable<AbstractArticleViewFragment?>(null)
    var fragment: AbstractArticleViewFragment? by fragmentObservable

    private val articleDataObservable = mutableObservable<ArticleData?>(null)
    private var articleData: ArticleData? by articleDataObservable

    /**
     * Destroys the previous provider before creating a new one, so the old one is not left live.
     * processParts runs only when data, activity and provider are all present, so a null input
     * only rebuilds the ad provider.
     */
    override val update =
        { transaction: SegmentTransaction, inputData: Data? ->
            adProvider?.destroy()
            adProvider = activity?.let {
                it.getKoin().get<AdFactoryProvider>().createAdProvider(
                    it.getArticleAdMargin(),
                    it.getArticleAdWidth()
                )
            }
            val act = activity
            if (inputData != null && act != null && adProvider != null) {
                articleDelegateHelper.processParts(
                    adProvider!!,
                    act.applicationContext,
                    transaction,
                    fileChooserListener,
                    config,
                    inputData.article,
                    isInMagazine,
                    isActive,
                    pageId,
                    inputData.useToolbarFiller,
                    reloadTrigger,
                    inputData.shouldShowHardPaywall
                )
            }
        }

    /**
     * Re-emits whenever the stored article or its hard-paywall flag changes, so a change in
     * entitlements alone produces a new Data.
     */
    override val observable: Observable<Data> = articleDataObservable
        .flatMapNullable { data ->
            data?.let {
                userEntitlements
                    .shouldShowHardPaywallObservable(it.article)
                    .map { shouldShowHardPaywall ->
                        Data(it.article, it.useToolbarFiller, shouldShowHardPaywall)
                    }
            }
        }

    /**
     * Passed into processParts. It reads fragment at call time, so it follows a swapped fragment
     * and does nothing while none is set.
     */
    val fileChooserListener = object : EmbedWebView.FileChooserListener {
        override fun onShowFileChooser(
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
        ) {
            fragment?.onShowFileChooser(filePathCallback, fileChooserParams)
        }
    }

    /**
     * Tracks the current fragment's isActive, and falls back to a constant false while no fragment
     * is set.
     */
    private val isActive = fragmentObservable.flatMap {
        it?.isActive ?: immutableObservable(false)
    }

    val reloadTrigger = ArticleReloadTrigger()

    /**
     * Writing articleData is what feeds observable. The hard-paywall flag is not set here but
     * derived from entitlements.
     */
    fun setArticle(article: Article, useToolbarFiller: Boolean) {
        articleData = ArticleData(
            article = article,
            useToolbarFiller = useToolbarFiller
        )
    }

    /**
     * Loads the provider created by the latest update, if there is one.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        adProvider?.load()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        // Nulled after destroy so a later attach cannot load a destroyed provider. The next update
        // creates a fresh one.
        adProvider?.destroy()
        adProvider = null
    }

    fun triggerReload() {
        reloadTrigger.trigger()
    }

    data class ArticleData(
        val article: Article,
        val useToolbarFiller: Boolean
    )

    data class Data(
        val article: Article,
        val useToolbarFiller: Boolean,
        val shouldShowHardPaywall: Boolean
    )
}

/**
 * Lazily resolves the segment as a Koin view model owned by this fragment.
 */
fun Fragment.articleContentSegment(
    isInMagazine: Boolean,
    pageId: () -> String
) = lazy(LazyThreadSafetyMode.NONE) {
    // Parameters are built when the lazy is first read, so pageId is called once. The fragment
    // serves as both the store owner and the state owner.
    getViewModel<ArticleContentSegment>(
        parameters = {
            parametersOf(
                isInMagazine,
                pageId()
            )
        },
        owner = { ViewModelOwner.from(this, this) }
    )
}

/**
 * The second branch centres the ad. With a 1080 px wide display and a 728 px ad width, the margin
 * is (1080 - 728) / 2 = 176 px.
 */
fun Context.getArticleAdMargin() =
    deviceType.let(
        {
            resources.getDimension(R.dimen.article_ad_margin).toInt()
        },
        {
            val outMetrics = windowManager.defaultDisplay.metrics
            val adWidth = resources.getDimension(R.dimen.article_ad_width).toInt()
            (outMetrics.widthPixels - adWidth) / 2
        }
    ).toInt()

/**
 * The first branch fills the display minus the margin on each side. For example, 1080 - 2 * 16 =
 * 1048 px when the margin is 16 px. The second branch uses the fixed ad width dimension.
 */
fun Context.getArticleAdWidth() =
    deviceType.let(
        {
            val outMetrics = windowManager.defaultDisplay.metrics
            outMetrics.widthPixels - ( 2 * this@getArticleAdWidth.getArticleAdMargin() )
        },
        {
            resources.getDimension(R.dimen.article_ad_width).toInt()
        }
    ).toInt()
