/*
 * Builds the controller for the metered soft-paywall overlay shown over an article. Each loaded
 * article is checked against its layout, its own softPaywall flag, the user's entitlements and the
 * remote config, and is otherwise counted as a view until the count passes the configured
 * interval. The shared softPaywallOpened setting keeps the overlay reopening on later articles
 * until the user leaves it through login, order or cancel. Each of those clears the flag and the
 * view count. Visibility changes go through runInUi, and each logged change sends a "paywall"
 * analytics event tagged with the current articleId.
 */
package fi.hs.android.article

import android.view.View

import com.fenravo.android.runInUi
import com.fenravo.android.extensions.getActivity
import com.fenravo.android.extensions.isVisible

import fi.hs.android.article.articleViewTracker.ArticleViewTracker
import fi.hs.android.article.databinding.ArticleSoftPaywallBinding
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.state.UserEntitlements
import fi.hs.android.inapppurchase.ui.InAppPurchaseUtils

import info.ljungqvist.yaol.Observable

interface ArticleSoftPaywallHandler {
    fun onClickLogin(view: View)
    fun onClickOrder(view: View)
    fun onClickCancel(view: View)
    fun onArticleLoaded(article: Article)
    fun onArticleUnloaded()
}

fun articleSoftPaywallHandler(
    unpersistedSettings: UnpersistedSettings,
    safeLoginManager: SafeLoginManager,
    activity: ArticleActivity,
    analytics: Analytics,
    componentProvider: ComponentProvider,
    configComponent: Observable<out RemoteConfig>,
    articleViewTracker: ArticleViewTracker,
    binding: ArticleSoftPaywallBinding,
    safe: Safe,
    userEntitlements: UserEntitlements
): ArticleSoftPaywallHandler = object : ArticleSoftPaywallHandler {

    // Set by onArticleLoaded and cleared by onArticleUnloaded; it is sent with every analytics
    // event, so events sent after unloading carry null.
    var articleId: String? = null

    override fun onClickLogin(view: View) {
        // Clearing the flag first keeps the next loaded article from reopening the paywall through
        // the softPaywallOpened branch.
        unpersistedSettings.softPaywallOpened = false
        changeArticleSoftPaywallVisibilityAndLog(false, "click login")
        safeLoginManager.openLogin(activity, SafeViewType.DirectLogin)
    }

    override fun onClickOrder(view: View) {
        unpersistedSettings.softPaywallOpened = false
        changeArticleSoftPaywallVisibilityAndLog(false, "click subscribe")
        // If the view has no activity, no purchase flow starts, although the paywall has already
        // been hidden.
        view.getActivity()?.let {
            InAppPurchaseUtils.startInAppPurchaseProcess(
                analytics,
                componentProvider,
                it,
                configComponent.value.iapProductIdDigiMonthly.productId
            )
        }
    }

    override fun onClickCancel(view: View) {
        unpersistedSettings.softPaywallOpened = false
        changeArticleSoftPaywallVisibilityAndLog(false, "close mittarimuuri")
    }

    override fun onArticleLoaded(article: Article) {
        logger.debug("articleLoaded: ${article.id}")
        articleId = article.id
        // Branch order matters: excluded articles come first. An overlay that is already visible
        // only re-logs. The session flag reshows it without counting. Only in the last case is a
        // view counted.
        when {
            !shouldShowArticleSoftPaywallForArticle(article) -> {
                logger.debug { "No Soft Paywall for this article" }
                changeArticleSoftPaywallVisibility(false)
            }
            // Re-sends the show event only; no views are added or cleared.
            isArticleSoftPaywallVisible() -> {
                sendAnalytics("show mittarimuuri")
            }
            unpersistedSettings.softPaywallOpened -> {
                changeArticleSoftPaywallVisibilityAndLog(true, "show mittarimuuri")
            }
            else -> {
                val config = configComponent.value
                val numberOfViews = articleViewTracker.addArticleView()
                logger.debug("numberOfViews: $numberOfViews")
                // The check is strictly greater: with displayInterval 3, returns of 1 to 3 do
                // nothing and a return of 4 opens the paywall, which also clears the tracker so
                // counting restarts.
                if (numberOfViews > config.softPaywall.displayInterval) {
                    unpersistedSettings.softPaywallOpened = true
                    changeArticleSoftPaywallVisibilityAndLog(true, "show mittarimuuri")
                }
            }
        }
    }

    // Hides the overlay but leaves softPaywallOpened set, so the next loaded article shows it
    // again.
    override fun onArticleUnloaded() {
        logger.debug { "articleUnloaded" }
        articleId = null
        changeArticleSoftPaywallVisibility(false)
    }

    fun isArticleSoftPaywallVisible(): Boolean {
        return binding.root.isVisible
    }

    fun changeArticleSoftPaywallVisibility(visible: Boolean) {
        runInUi {
            binding.root.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    // Every logged change resets the article view counter, whether the paywall is being opened or
    // dismissed.
    fun changeArticleSoftPaywallVisibilityAndLog(visible: Boolean, message: String) {
        logger.debug { "changeArticleSoftPaywallVisibility: $visible" }
        changeArticleSoftPaywallVisibility(visible)
        sendAnalytics(message)
        articleViewTracker.clearArticleViews()
    }

    fun sendAnalytics(message: String) {
        logger.debug { "sendAnalytics: $message, articleId: ${this.articleId}" }
        analytics.sendEvent("paywall", message, articleId)
    }

    // Returns false for advert layouts, for articles with softPaywall off and for users with
    // premium access. It also returns false when the config disables the paywall. Each exclusion
    // logs its reason.
    fun shouldShowArticleSoftPaywallForArticle(article: Article): Boolean {
        val articleLayoutModel = article.layoutModel

        if (articleLayoutModel == Article.LayoutModel.ARTICLE_LAYOUT_ADVERT) {
            logger.debug { "No Soft Paywall for advert layout" }
            return false
        }

        if (!article.softPaywall) {
            logger.debug { "No Soft Paywall, article ${article.id} has soft paywall disabled" }
            return false
        }

        if (userEntitlements.canAccessPremiumArticle) {
            logger.debug { "No Soft Paywall, user can access premium articles" }
            return false
        }

        val config = configComponent.value
        // A displayInterval of 0 or less turns the paywall off even when enabled is true.
        return (config.softPaywall.enabled && config.softPaywall.displayInterval > 0)
            .also {
                if (!it) {
                    logger.debug("No Soft Paywall, due to config")
                }
            }
    }
}
