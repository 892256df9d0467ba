/*
 * Drives the real Analytics and PersonalizationAnalytics from the AnalyticsKoin graph and checks
 * the request counters the server keeps per backend path. Each test first reads the current count
 * of the paths it uses and asserts against that baseline plus what it sent, so results don't
 * depend on requests from earlier tests. setUp must start Koin before Analytics is resolved and
 * started, and it builds the plain Activity that the send calls take. Articles are parsed with the
 * graph's Moshi from the server's boa endpoint.
 */
package fi.hs.android.analytics

import android.app.Activity
import com.fenravo.android.time.seconds
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.analytics.Action
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.analytics.PersonalizationAnalytics
import fi.hs.android.common.api.model.Article
import fi.hs.android.database.boa.ArticleModel
import fi.hs.android.database.boa.PeAnalyticsMetadataModel
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer
import testing.awaitMain

/**
 * An article that is opened is reported as a page view, and when it is left after a while as
 * an article view; a screen that appears is reported as a page view; the items seen in a list are
 * posted as impressions. The stand-in server's ua
 * backend records what arrives.
 */
@RunWith(RobolectricTestRunner::class)
class ArticleAnalyticsTest {

    private lateinit var koin: Koin
    private lateinit var activity: Activity
    /**
     * One source shared by every article view, with the front page as page id and fromImpression
     * set.
     */
    private val source = ArticleSource.Builder("etusivu", fromImpression = true, pageId = "etusivu").build()

    @Before
    fun setUp() {
        koin = AnalyticsKoin.start()
        // Analytics is started once per test, before anything is sent.
        koin.get<Analytics>().start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = AnalyticsKoin.stop()

    /**
     * Fails the test through !! if the server's JSON parses to null.
     */
    private fun article(id: String): Article =
        koin.get<Moshi>().adapter(ArticleModel::class.java)
            .fromJson(URL("${StandInServer.baseUrl()}/boa/article/$id").readText())!!

    /**
     * A path the server has not seen counts as 0.
     */
    private fun count(path: String) = AnalyticsKoin.reports()[path] ?: 0

    /** Waits until the server has [expected] requests on [path], then a moment more to see no extra one arrives. */
    private fun assertReported(path: String, expected: Int) {
        // Polls until at least the expected count arrives.
        awaitMain { count(path) >= expected }
        // The pause lets a late duplicate arrive, so that for an expectation of 1 a second request
        // makes the count 2 and fails the assert.
        Thread.sleep(300)
        assertEquals(expected, count(path))
    }

    @Test
    fun openingAnArticleSendsAPageViewAndLeavingItTheArticleView() {
        val article = article("2000001")
        val analytics = koin.get<Analytics>()
        val pageViews = count("ua/pageview")
        val articleViews = count("ua/article")

        // With 0 and true as the last two arguments this is the opening call. It must add exactly
        // one page view and no article view.
        analytics.articleViewBuilder(article, source, Action.Click, 0, true).sendAnalytics(activity)
        assertReported("ua/pageview", pageViews + 1)
        assertEquals(articleViews, count("ua/article"))

        // The same article sent with 12 and false adds one article view and leaves the page views
        // at their earlier count.
        analytics.articleViewBuilder(article, source, Action.Click, 12, false).sendAnalytics(activity)
        assertReported("ua/article", articleViews + 1)
        assertEquals(pageViews + 1, count("ua/pageview"))
    }

    @Test
    fun anArticleLeftWithinFiveSecondsIsNotReportedAsRead() {
        val article = article("2000002")
        val analytics = koin.get<Analytics>()
        val articleViews = count("ua/article")

        // 4 falls short of the limit and 5 does not, so exactly one article view may arrive from
        // these two calls.
        analytics.articleViewBuilder(article, source, Action.Click, 4, false).sendAnalytics(activity)
        analytics.articleViewBuilder(article, source, Action.Click, 5, false).sendAnalytics(activity)

        assertReported("ua/article", articleViews + 1)
    }

    @Test
    fun aScreenThatAppearsSendsAPageViewAndOneThatDisappearsNone() {
        val analytics = koin.get<Analytics>()
        val pageViews = count("ua/pageview")

        // Disappear must send nothing and Appear one page view, so the total rises by one.
        analytics.sendSectionView(activity, "Kuuntele", EventType.Disappear)
        analytics.sendSectionView(activity, "Kuuntele", EventType.Appear)

        assertReported("ua/pageview", pageViews + 1)
    }

    @Test
    fun onlyItemsSeenLongerThanASecondArePostedAsImpressions() {
        val engine = koin.get<PersonalizationAnalytics>()
        val metadata = PeAnalyticsMetadataModel("teaser", 1, null, false)
        val impressions = count("ua/impressions")

        // A batch whose only item was seen for exactly 1 second must post nothing.
        engine.impressionDataBuilder(activity, "etusivu", null)!!
            .addImpression("2000001", false, 1.seconds, metadata, false)
            .sendImpressions()
        // This batch contains a 3-second item, so it posts one impressions request covering its
        // items.
        engine.impressionDataBuilder(activity, "etusivu", null)!!
            .addImpression("2000001", false, 1.seconds, metadata, false)
            .addImpression("2000002", true, 3.seconds, metadata, true)
            .sendImpressions()

        // One request in total proves the first batch was dropped and the second was posted once.
        assertReported("ua/impressions", impressions + 1)
    }
}
