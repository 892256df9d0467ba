/*
 * Hosts the article pager: it binds the activity layout, reads articles from the article database,
 * builds the pager adapter over the article ids and drives a soft paywall handler from the
 * currently observed article. The paywall handler is lazy, so it is first built inside onCreate,
 * after super.onCreate has run. The companion builds launch intents, choosing between this class
 * and ArticleActivityPortrait. A top-level helper interleaves ad pages into an id list.
 */
package fi.hs.android.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import fi.hs.android.article.articleViewTracker.ArticleViewTracker
import fi.hs.android.article.databinding.ArticleActivityBinding
import fi.hs.android.article.databinding.ArticleToolbarItemsBinding
import fi.hs.android.common.DeviceType
import fi.hs.android.common.api.AdId
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.getDeviceType
import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.common.api.db.toOption
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.closeOnDestroy
import org.koin.android.ext.android.inject
import fi.hs.android.common.api.Id
import mu.KotlinLogging

open class ArticleActivity : AbstractArticleActivity<ArticleActivityBinding>() {

    override val inflater: (LayoutInflater, ViewGroup?, Boolean) -> ArticleActivityBinding =
        ArticleActivityBinding::inflate

    val articleDb: ArticleDatabase by inject()

    val articleViewTracker: ArticleViewTracker by inject()

    /**
     * Built on first use, so binding and the injected collaborators are read only when onCreate
     * first touches it; that one instance is both bound to the layout and given every article
     * update.
     */
    val articleSoftPaywallHandler: ArticleSoftPaywallHandler by lazy {
        articleSoftPaywallHandler(
            activity = this,
            analytics = analytics,
            configComponent = remoteConfigComponent,
            articleViewTracker = articleViewTracker,
            binding = binding.softPaywall,
            safeLoginManager = safeLoginManager,
            safe = safe,
            userEntitlements = userEntitlements,
            unpersistedSettings = unpersistedSettings,
            componentProvider = componentProvider
        )
    }

    override val toolbar: Toolbar
        get() = binding.toolbar

    override fun getBackButton(binding: ArticleActivityBinding): View =
        binding.backButtonLayout.backButton

    override fun getViewPager(binding: ArticleActivityBinding): ViewPager =
        binding.content.pager

    override fun getBarLayout(binding: ArticleActivityBinding): NestedWebViewAppBarLayout? =
        binding.appBarLayout as? NestedWebViewAppBarLayout

    override fun getArticleToolbarItems(binding: ArticleActivityBinding): ArticleToolbarItemsBinding =
        binding.toolbarItemLayout

    override fun getToolbarWrapper(binding: ArticleActivityBinding): View =
        binding.appBarLayout

    override fun getStatusBarBackground(binding: ArticleActivityBinding): View =
        binding.articleStatusBarBackground

    override fun getArticleEntry(articleId: ArticleId): Observable<DbResult<Article>> {
        return articleDb.getArticle(articleId)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Assigned after super.onCreate; the adapter receives articleIds as its pages together
        // with the ad manager and ad cache it needs for ad slots.
        viewPagerAdapter = (
            ArticleViewPagerAdapter(
                supportFragmentManager,
                adManager,
                componentProvider,
                adCache,
                articleIds
            )
        )

        binding.articleSoftPaywallHandlers = articleSoftPaywallHandler

        // Each article result either loads the article into the paywall handler or, when toOption
        // yields null, unloads it; closeOnDestroy ties the subscription to this activity's
        // lifetime.
        articleObservable.runAndOnChange { result ->
            result.toOption()
                ?.let { articleSoftPaywallHandler.onArticleLoaded(it) }
                ?: articleSoftPaywallHandler.onArticleUnloaded()
        }.closeOnDestroy(this)
    }

    override fun setSectionTitle() {
        supportActionBar?.apply {
            // The bar title is always cleared; on ad pages the toolbar fades out, and for any
            // other item it fades in.
            title = ""
            when (itemId) {
                is AdId -> toolbar.fadeOut()

                else -> toolbar.fadeIn()
            }
        }
    }

    companion object {
        fun createIntent(
            context: Context,
            settings: Settings,
            articleId: String,
            source: ArticleSource,
            articleIds: List<String>? = null,
            isScaled: Boolean = false
        ): Intent {
            // Tablets, or phones whose settings allow rotation, open this class; all other phones
            // open ArticleActivityPortrait.
            val cls = if (getDeviceType(context) == DeviceType.TABLET || settings.rotatePhoneActivities) {
                ArticleActivity::class.java
            } else {
                ArticleActivityPortrait::class.java
            }

            val intent = Intent(context, cls)

            return intent.addAttributes(
                context,
                articleId,
                source,
                articleIds,
                isScaled
            )
        }
    }
}

/**
 * Top-level logger for this package; the deep-link handler logs incoming article ids through it.
 */
val logger = KotlinLogging.logger {}

// Inserts an ad page between any two consecutive non-ad pages.
fun List<Id>.addAds(): List<Id> {
    // Folds into a list of groups seeded with one empty group; each id adds a group, prefixed with
    // AdId("page") only when the previous group's last id and this id are both non-ad. Example:
    // [a, b, Ad, c] gives [a, Ad(page), b, Ad, c]; an empty list gives [].
    val emptyGroup = emptyList<Id>()
    return this.fold(listOf(emptyGroup)) { acc, id ->
        val last = acc.last()

        val next = if (last.isNotEmpty() && last.last() !is AdId && id !is AdId) {
            listOf(AdId("page"), id)
        } else {
            listOf(id)
        }
        acc + listOf(next)
    }.flatten()
}
