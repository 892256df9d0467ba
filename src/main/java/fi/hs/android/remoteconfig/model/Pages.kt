package fi.hs.android.remoteconfig.model

import com.fenravo.android.extensions.isNotFalse
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.RemoteConfig.Page
import fi.hs.android.common.api.config.RemoteConfig.Page.FeatureType
import fi.hs.android.common.api.config.RemoteConfig.Page.FeedType

/**
 * Also acts as the Set of all parsed pages. The lookups below only see pages with no split-test
 * variant or an active one.
 */
internal data class Pages(
    val pages: Set<Page>,
    val splitTests: RemoteConfig.SplitTests,
) : RemoteConfig.Pages, Set<Page> by pages {

    /**
     * isNotFalse keeps pages whose variant is null as well as active ones. The first match in set
     * iteration order wins.
     */
    override fun pageById(id: String): Page? = filterIsInstance<Page>()
        .filter { it.splitTestVariant?.let { variant -> splitTests.isVariantActive(variant) }.isNotFalse() }
        .firstOrNull { it.id == id }

    /**
     * Filters on this package's FeedPage class, not the Page.FeedPage interface, so other
     * implementations are never returned.
     */
    override fun feedPage(id: String): Page.FeedPage? = filterIsInstance<FeedPage>()
        .filter { it.splitTestVariant?.let { variant -> splitTests.isVariantActive(variant) }.isNotFalse() }
        .firstOrNull { it.id == id }

    /**
     * Filters on this package's LinkPage class, not the Page.Link interface.
     */
    override fun linkPage(id: String): Page.Link? = filterIsInstance<LinkPage>()
        .filter { it.splitTestVariant?.let { variant -> splitTests.isVariantActive(variant) }.isNotFalse() }
        .firstOrNull { it.id == id }

    override fun feedPages(feedType: FeedType): Collection<Page.FeedPage> =
        filterIsInstance<FeedPage>()
            .filter { it.splitTestVariant?.let { variant -> splitTests.isVariantActive(variant) }.isNotFalse() }
            .filter { it.feedType == feedType }

    /**
     * Unlike feedPage and linkPage, this filters on the Page.FeaturePage interface.
     */
    override fun featurePages(featureType: FeatureType): Collection<Page.FeaturePage> =
        filterIsInstance<Page.FeaturePage>()
            .filter { it.splitTestVariant?.let { variant -> splitTests.isVariantActive(variant) }.isNotFalse() }
            .filter { it.featureType == featureType }
}
