/*
 * Checks how ad slots are laid out from server data: the article-bottom slot from RemoteConfig,
 * the front-page slot from the feed's single Ad item, and the ad page between articles in
 * ArticleActivityPortrait. The start helper brings up Koin through AnalyticsKoin, sets the backend
 * flavor and a back-dated first launch in Settings, marks the app in the foreground, then waits
 * until a new RemoteConfig replaces the defaults. Segments are attached to a RecyclerView before
 * adResult is read. The banner is the first child of the snap ad view.
 */
package fi.hs.android.appnexus

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.appnexus.opensdk.BannerAdView
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.days
import com.squareup.moshi.Moshi
import fi.hs.android.analytics.AnalyticsKoin
import fi.hs.android.article.ArticleActivity
import fi.hs.android.article.ArticleActivityPortrait
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.model.Ad
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.database.boa.FeedModel
import fi.hs.android.richiead.RichieAdFragment
import fi.selbenix.ads.AdManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.getDefaultBackendFlavor
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.AdFactoryProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.database.boa.ArticleModel
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer
import testing.awaitMain

/**
 * An article's ad slot is laid out from the ad config of the remote config (placement and
 * sizes), once the period without ads after the first launch is over; a feed's ad slot from the ad
 * lane of the server's feed; the ad page between articles from the slot ad the app's ad selector
 * (the server's script) picks.
 */
@RunWith(RobolectricTestRunner::class)
class AdvertisingTest {

    /**
     * Set by start or by the test itself; tearDown stops the graph only if AnalyticsKoin created
     * it.
     */
    private lateinit var koin: Koin

    @After
    fun tearDown() = AnalyticsKoin.stop()

    /** The app as it is [daysSinceFirstLaunch] days after its first launch, with the server's config fetched. */
    private fun start(daysSinceFirstLaunch: Int): RemoteConfig {
        koin = AnalyticsKoin.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        val settings = koin.get<Settings>()
        settings.backendFlavor = activity.getDefaultBackendFlavor()
        // Back-dates the first launch. 8 days puts the app past the first week without ads, 2 days
        // inside it.
        settings.timeOfFirstLaunch = Timestamp.AbsoluteTime.now() - daysSinceFirstLaunch.days
        val config = koin.get<Observable<RemoteConfig>>()
        val defaults = config.value
        koin.get<UnpersistedSettings>().inForeground = true
        // The wait compares by identity, so any new RemoteConfig object ends it. inForeground is
        // set after the defaults are captured, so a config produced on entering the foreground is
        // never taken for the defaults.
        awaitMain { config.value !== defaults }
        return config.value
    }

    private fun article(id: String): Article =
        koin.get<Moshi>().adapter(ArticleModel::class.java)
            .fromJson(URL("${StandInServer.baseUrl()}/boa/article/$id").readText())!!

    private fun articleBottomAd(config: RemoteConfig, article: Article): AdSegment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adProvider = koin.get<AdFactoryProvider>().createAdProvider(0, 1080)
        // Attached before it is returned, because callers read adResult straight away. During the
        // first week adResult stays null.
        return AdSegment.createArticleAdSegment(
            config.ads.articleBottomAd!!, null, adProvider, article, activity, immutableObservable(true), null
        ).also { it.onAttachedToRecyclerView(RecyclerView(activity)) }
    }

    @Test
    fun theArticleAdSlotIsLaidOutFromTheAdConfig() {
        val config = start(daysSinceFirstLaunch = 8)
        val article = article("2000001")
        val adConfig = config.ads.articleBottomAd!!

        val layout = articleBottomAd(config, article).adResult!!.layout
        // The cast fails the test if the slot holds anything other than a BannerAdView.
        val banner = layout.snapAdView().getChildAt(0) as BannerAdView

        // Sizes are compared as "WxH" strings in config order; a 300 by 250 size becomes
        // "300x250".
        assertEquals(adConfig.sizes.map { "${it.width}x${it.height}" }, banner.adSizes.map { it.toString() })
        // The expected code is "snap_", the page's full category or "" when null, "_", and the
        // placement suffix. A null category with suffix "x" gives "snap__x".
        assertEquals("snap_${article.adMetadata.pageFullCategory.orEmpty()}_${adConfig.placementSuffix}", banner.inventoryCode)
    }

    @Test
    fun theFrontPageFeedsAdSlotIsLaidOutFromItsAdLane() {
        start(daysSinceFirstLaunch = 8)
        val feed = koin.get<Moshi>().adapter(FeedModel::class.java)
            .fromJson(URL("${StandInServer.baseUrl()}/boa/feed/etusivu").readText())!!
        // single() fails unless the feed holds exactly one Ad item.
        val ad = feed.items.filterIsInstance<Ad>().single()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adProvider = koin.get<AdFactoryProvider>().createAdProvider(0, 1080)
        // The cast fails if the provider returns a segment type other than AdSegment.
        val segment = koin.get<SegmentProvider>().createNewsFeedAdSegment(ad, feed.adMetadata, adProvider, null) as AdSegment
        segment.onAttachedToRecyclerView(RecyclerView(activity))

        val banner = segment.adResult!!.layout.snapAdView().getChildAt(0) as BannerAdView
        assertEquals(listOf("300x250", "320x320"), banner.adSizes.map { it.toString() })
        // Both expectations are the sizes and code of the ad lane in the server's front-page feed.
        assertEquals("snap_mobile_top", banner.inventoryCode)
    }

    @Test
    @Config(qualifiers = "+w411dp-h731dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theAdPageBetweenArticlesShowsTheSlotAdTheAdSelectorPicks() {
        koin = AnalyticsKoin.start()
        val adManager = koin.get<AdManager>()
        // Waits for the slot ads to finish downloading, so the ad selector has an ad ready when
        // the pager is built.
        awaitMain { !adManager.isDownloadingSlotAds }
        val app = RuntimeEnvironment.getApplication()
        val intent = ArticleActivity.createIntent(
            app, koin.get(), "2000001", ArticleSource.Builder.OTHER(pageId = "etusivu").build(), listOf("2000001", "2000002")
        )
        val activity = Robolectric.buildActivity(ArticleActivityPortrait::class.java, intent).setup().get()
        // Three pages means the two articles with one ad page between them, as addAds lays them
        // out.
        awaitMain { activity.viewPagerAdapter?.count == 3 }

        // Index 1 is the ad page between the two articles.
        activity.binding.content.pager.currentItem = 1
        // A lambda, so that each poll reads the fragment that is current at that moment.
        val adView = { (activity.viewPagerAdapter?.currentFragmentObservable?.value as? RichieAdFragment)?.adView }
        awaitMain { adView()?.flight != null }
        val flight = adView()!!.flight!!
        assertEquals("kevat-kampanja" to "${StandInServer.baseUrl()}/pages/mainos-kevat", flight.identifier to flight.url)
        // The WebView that is the ad view's first child must have loaded the flight's URL.
        assertEquals(flight.url, shadowOf(adView()!!.getChildAt(0) as android.webkit.WebView).lastLoadedUrl)
    }

    @Test
    fun noAdsAreShownInTheFirstWeekAfterTheFirstLaunch() {
        val config = start(daysSinceFirstLaunch = 2)

        // Two days after the first launch, no ad result is laid out even though the config has an
        // article-bottom ad.
        assertNull(articleBottomAd(config, article("2000001")).adResult)
    }
}
