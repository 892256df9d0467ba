/*
 * Decides whether an article may carry adverts, and lazily creates one AppNexusProvider per
 * AdProvider instance. The first getProvider call resolves AdFactoryProvider through the
 * activity's Koin injection and builds the provider. That provider is cached until destroy clears
 * it. load does nothing while no provider is cached.
 */
package fi.hs.android.appnexus

import androidx.appcompat.app.AppCompatActivity

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.AdMetadata
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.AdFactoryProvider
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.api.providers.AppNexusProvider

import info.ljungqvist.yaol.Observable

import org.koin.android.ext.android.inject

fun adProvider(
    articleAdLayoutFilters: Set<Article.LayoutModel>,
    articleAdPaidTypeFilters: Set<String>,
    margin: Int,
    width: Int,
    remoteConfig: Observable<RemoteConfig>
) = object : AdProvider {
    private var provider: AppNexusProvider? = null
    override val margin: Int = margin
    override val width: Int = width

    // Example: disableAds false, a layout model outside the layout filters and a paid type outside
    // the paid-type filters give true; any single match gives false.
    override fun canArticleHaveAdverts(article: Article): Boolean {
        return !article.adMetadata.disableAds
                && !articleAdLayoutFilters.contains(article.layoutModel)
                && article.paidType !in articleAdPaidTypeFilters
    }

    override fun canArticleHaveAdverts(article: Article, remoteConfig: RemoteConfig): Boolean {
        return !article.blockAdsForLeikiKeywords(remoteConfig) && canArticleHaveAdverts(article)
    }

    override fun getProvider(activity: AppCompatActivity, metadata: AdMetadata?) =
        getOrCreateAppNexusProvider(activity).also { it.setCustomKeys(metadata) }

    override fun load() = provider?.load() ?: Unit

    override fun destroy() {
        provider?.destroy()
        provider = null
    }

    // Later calls reuse the cached provider even when they pass a different activity.
    fun getOrCreateAppNexusProvider(activity: AppCompatActivity): AppNexusProvider =
        provider ?: run {
            val adFactory: AdFactoryProvider by activity.inject()
            adFactory.createAppNexusProvider(activity, this, remoteConfig).also { provider = it }
        }
}


fun Article.blockAdsForLeikiKeywords(config: RemoteConfig): Boolean {
    // Missing Leiki data gives an empty list and so false. Example: keywords a and b, with b
    // forbidden, give true.
    val keywords = this.adMetadata.leiki?.kwCont.orEmpty()
    return keywords.any { keyword -> config.ads.forbiddenKeywords.contains(keyword) }
}
