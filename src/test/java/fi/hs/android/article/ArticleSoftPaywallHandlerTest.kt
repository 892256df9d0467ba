/*
 * Builds the soft paywall handler with articleSoftPaywallHandler from fakes plus the real binding,
 * UnpersistedSettings, ArticleViewTracker and UserEntitlements. It then feeds the handler article
 * loads and unloads and reads the visibility of the binding root. Each handler call clears the
 * tracker's stored views, so every handler counts from zero; the binding, the unpersisted settings
 * and the event list stay shared within a test. Analytics is a fakeBy that records each sendEvent
 * call.
 */
package fi.hs.android.article

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import fi.hs.android.article.articleViewTracker.ArticleViewTracker
import fi.hs.android.article.databinding.ArticleSoftPaywallBinding
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SubscribedFeature
import fi.hs.android.common.api.auth.UserProfile
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.state.UserEntitlements
import info.ljungqvist.yaol.immutableObservable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.fake
import testing.fakeBy

/**
 * The soft paywall ("mittarimuuri") of ArticleActivity, through the handler the activity builds, its
 * real layout and the real view counter.
 */
@RunWith(RobolectricTestRunner::class)
class ArticleSoftPaywallHandlerTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each entry is the first three sendEvent arguments joined by slashes.
     */
    private val events = mutableListOf<String>()
    private val unpersistedSettings = UnpersistedSettings()
    private val binding = ArticleSoftPaywallBinding.inflate(LayoutInflater.from(context), null, false)

    private fun handler(enabled: Boolean = true, displayInterval: Int = 2, features: Set<SubscribedFeature> = emptySet()): ArticleSoftPaywallHandler {
        // The user profile reports only the given subscribed features.
        val safe = fake<Safe>("getUserProfile" to fake<UserProfile>("getSubscribedFeatures" to features))
        return articleSoftPaywallHandler(
            unpersistedSettings = unpersistedSettings,
            safeLoginManager = fake(),
            activity = ArticleActivity(),
            analytics = fakeBy<Analytics> { name, args ->
                if (name == "sendEvent") events += "${args[0]}/${args[1]}/${args[2]}"
                // Every Analytics call returns null.
                null
            },
            componentProvider = fake(),
            configComponent = immutableObservable(fake<RemoteConfig>(
                "getSoftPaywall" to fake<RemoteConfig.SoftPaywall>("getEnabled" to enabled, "getDisplayInterval" to displayInterval)
            )),
            articleViewTracker = ArticleViewTracker(context).apply { clearArticleViews() },
            binding = binding,
            safe = safe,
            userEntitlements = UserEntitlements.create(safe, fake<Settings>(), context)
        ).also {
            // as ArticleActivity does through its binding
            binding.articleSoftPaywallHandlers = it
            // Applies the handler to the layout at once rather than on the next frame.
            binding.executePendingBindings()
        }
    }

    /**
     * By default the article is metered and has no layout model.
     */
    private fun article(id: String, softPaywall: Boolean = true, layoutModel: Article.LayoutModel? = null) =
        fake<Article>("getId" to id, "getSoftPaywall" to softPaywall, "getLayoutModel" to layoutModel)

    private val shown: Boolean
        get() {
            // Runs queued main-thread work first, so the visibility reflects the last call.
            shadowOf(Looper.getMainLooper()).idle()
            return binding.root.visibility == View.VISIBLE
        }

    @Test
    fun showsOnTheViewAfterTheIntervalAndStaysForTheNextArticles() {
        val handler = handler(displayInterval = 2)

        handler.onArticleLoaded(article("1"))
        handler.onArticleLoaded(article("2"))
        assertEquals(false, shown)
        // With interval 2, articles 1 and 2 are counted without showing it, and the third shows
        // it.
        handler.onArticleLoaded(article("3"))
        assertEquals(true, shown)
        // The event ends in 3, the number of articles counted when it showed.
        assertEquals(listOf("paywall/show mittarimuuri/3"), events)

        // Once shown it is shown again on the next metered article until it is closed
        handler.onArticleUnloaded()
        // Unloading hides it; the next metered article brings it back without another wait.
        assertEquals(false, shown)
        handler.onArticleLoaded(article("4"))
        assertEquals(true, shown)
    }

    @Test
    fun closingHidesItAndCountingStartsOver() {
        val handler = handler(displayInterval = 1)
        handler.onArticleLoaded(article("1"))
        handler.onArticleLoaded(article("2"))
        // With interval 1 the second article shows it.
        assertEquals(true, shown)

        binding.softPaywallCancel.performClick()
        assertEquals(false, shown)
        // The close event ends in 2, the count reached when it was closed.
        assertEquals("paywall/close mittarimuuri/2", events.last())

        handler.onArticleLoaded(article("3"))
        assertEquals(false, shown)
        // After closing, article 3 again passes silently and article 4 shows it, as 1 and 2 did.
        handler.onArticleLoaded(article("4"))
        assertEquals(true, shown)
    }

    @Test
    fun subscribersFreeArticlesAdvertsAndTheConfigKeepItAway() {
        // A PREMIUM_ARTICLE subscriber never sees it, even with interval 1 and three articles.
        val subscriber = handler(displayInterval = 1, features = setOf(SubscribedFeature.PREMIUM_ARTICLE))
        repeat(3) { subscriber.onArticleLoaded(article("$it")) }
        assertEquals(false, shown)

        val reader = handler(displayInterval = 1)
        repeat(3) { reader.onArticleLoaded(article("free$it", softPaywall = false)) }
        // Six loads of free articles and advert-layout articles don't show it.
        repeat(3) { reader.onArticleLoaded(article("ad$it", layoutModel = Article.LayoutModel.ARTICLE_LAYOUT_ADVERT)) }
        assertEquals(false, shown)

        // An interval of 0 keeps it hidden even though the config is enabled.
        val switchedOff = handler(displayInterval = 0)
        repeat(3) { switchedOff.onArticleLoaded(article("$it")) }
        assertEquals(false, shown)
        // The list is shared by all three handlers, so none of them sent any event.
        assertEquals(emptyList<String>(), events)
    }
}
