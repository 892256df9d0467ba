/*
 * Builds the set of remote-config pages and answers lookups over it. Parser.pages reads four
 * config keys, merges their parsed pages, and drops unknown pages and pages with an unknown feed
 * or feature type. It wraps the result in Pages with the split tests. Each Pages lookup first
 * applies the split-test variant check, then matches by id or type. pagesJsonFactories supplies
 * the Moshi factories for that parsing: a fallback to a placeholder page, type-based subtype
 * selection, and enum adapters that map unrecognised values to UNKNOWN.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.extensions.isNotFalse
import com.fenravo.android.moshi.DefaultOnDataMismatchAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.internal.Util
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.RemoteConfig.Page
import fi.hs.android.common.api.config.RemoteConfig.Page.FeatureType
import fi.hs.android.common.api.config.RemoteConfig.Page.FeedType
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser
import java.lang.reflect.Type

/**
 * Set members are delegated to pages, so the lookups below iterate that set directly.
 */
internal data class Pages(
    val pages: Set<Page>,
    val splitTests: RemoteConfig.SplitTests,
) : RemoteConfig.Pages, Set<Page> by pages {

    /**
     * A page with a variant goes through isNotFalse on splitTests.isVariantActive; a page without
     * one gives null to isNotFalse. Matches are then taken by id, and the first in set order wins
     * when ids repeat.
     */
    override fun pageById(id: String): Page? = filterIsInstance<Page>()
        .filter { it.splitTestVariant?.let { variant -> splitTests.isVariantActive(variant) }.isNotFalse() }
        .firstOrNull { it.id == id }

    override fun feedPage(id: String): Page.FeedPage? = filterIsInstance<FeedPage>()
        .filter { it.splitTestVariant?.let { variant -> splitTests.isVariantActive(variant) }.isNotFalse() }
        .firstOrNull { it.id == id }

    override fun linkPage(id: String): Page.Link? = filterIsInstance<LinkPage>()
        .filter { it.splitTestVariant?.let { variant -> splitTests.isVariantActive(variant) }.isNotFalse() }
        .firstOrNull { it.id == id }

    /**
     * Unlike the single lookups, this returns every matching page, and an empty list when none
     * match.
     */
    override fun feedPages(feedType: FeedType): Collection<Page.FeedPage> =
        filterIsInstance<FeedPage>()
            .filter { it.splitTestVariant?.let { variant -> splitTests.isVariantActive(variant) }.isNotFalse() }
            .filter { it.feedType == feedType }

    override fun featurePages(featureType: FeatureType): Collection<Page.FeaturePage> =
        filterIsInstance<Page.FeaturePage>()
            .filter { it.splitTestVariant?.let { variant -> splitTests.isVariantActive(variant) }.isNotFalse() }
            .filter { it.featureType == featureType }
}

/**
 * A getter, so each access builds a new Set<Page> parameterized type.
 */
private val type
    get() = Types.newParameterizedType(
        Set::class.java,
        Page::class.java,
    )

/**
 * Key order fixes the iteration order, since toSet keeps insertion order: feed, feature, webview,
 * then link pages. The two flatten calls collapse the per-key results into one sequence of pages.
 */
internal fun Parser.pages(splitTests: RemoteConfig.SplitTests): RemoteConfig.Pages = Pages(
    pages = sequenceOf(
        Key.FEED_PAGES,
        Key.FEATURE_PAGES,
        Key.WEBVIEW_PAGES,
        Key.LINK_PAGES,
    )
        .map { key -> parseSplitJson<Set<Page>>(key, type) }
        .flatten()
        .flatten()
        // Pages that could not be parsed fall back to the unknown page
        .filterNot { page ->
            (page is Page.Unknown).also { isUnknown ->
                if (isUnknown) logger.error { "Unknown page. Filtering out from pages!" }
            }
        }
        .filterNot { page ->
            when (page) {
                is FeedPage -> (page.feedType == FeedType.UNKNOWN).also { isUnknown ->
                    if (isUnknown) logger.error { "Unknown page feed type. Page ${page.name} is filtered out from pages." }
                }
                is Page.FeaturePage -> (page.featureType == FeatureType.UNKNOWN).also { isUnknown ->
                    if (isUnknown) logger.error { "Unknown page feature type. Page ${page.name} is filtered out from pages." }
                }
                else -> false
            }
        }
        .toSet(),
    splitTests = splitTests,
)

/**
 * A getter, so each access creates a new placeholder page with an empty id and name that reports
 * false for every feature and feed check.
 */
private val unknown
    get() = object : Page.Unknown() {
        override val id: String = ""
        override val name: String = ""
        override var description: String? = null
        override val topBarWidgets: List<Page.TopBarWidget> = emptyList()
        override val splitTestVariant: String? = null

        override fun isFeature(featureType: FeatureType): Boolean = false

        override fun isFeed(feedType: FeedType): Boolean = false
    }

/**
 * The order of these factories matters to Moshi's lookup. The first one calls nextAdapter, which
 * skips itself and wraps whatever later adapter handles Page.
 */
internal val pagesJsonFactories: List<JsonAdapter.Factory>
    get() = listOf(
        // Falls back to the unknown page when a page doesn't match its expected data
        object : JsonAdapter.Factory {
            val baseType: Type = Page::class.java
            // Read once per factory instance, so every mismatched page decoded by that factory
            // gets this same placeholder.
            val defaultValue: Page = unknown

            override fun create(requestedType: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? =
                if (Util.typesMatch(baseType, requestedType)) {
                    // If no later adapter exists for Page, this factory returns null instead of
                    // wrapping.
                    moshi.nextAdapter<Any>(this, baseType, annotations)?.let {
                        DefaultOnDataMismatchAdapter(it, defaultValue)
                    }
                } else {
                    null
                }
        },
        PolymorphicJsonAdapterFactory.of(Page::class.java, "type")
            .withSubtype(FeedPage::class.java, "feed")
            .withSubtype(FeaturePage::class.java, "feature")
            .withSubtype(WebViewPage::class.java, "webview")
            .withSubtype(LinkPage::class.java, "link"),
        object : JsonAdapter.Factory {
            // Only unannotated FeedType requests are handled, and an unrecognised string becomes
            // FeedType.UNKNOWN, which Parser.pages then filters out.
            override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? =
                if (annotations.isEmpty() && Util.typesMatch(type, FeedType::class.java)) {
                    EnumJsonAdapter
                        .create(FeedType::class.java)
                        .withUnknownFallback(FeedType.UNKNOWN)
                } else {
                    null
                }
        },
        object : JsonAdapter.Factory {
            override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? =
                if (annotations.isEmpty() && Util.typesMatch(type, FeatureType::class.java)) {
                    EnumJsonAdapter
                        .create(FeatureType::class.java)
                        .withUnknownFallback(FeatureType.UNKNOWN)
                } else {
                    null
                }
        },
        object : JsonAdapter.Factory {
            // Unknown widget values become TopBarWidget.UNKNOWN; Parser.pages does not filter
            // these out.
            override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? =
                if (annotations.isEmpty() && Util.typesMatch(type, RemoteConfig.Page.TopBarWidget::class.java)) {
                    EnumJsonAdapter
                        .create(RemoteConfig.Page.TopBarWidget::class.java)
                        .withUnknownFallback(RemoteConfig.Page.TopBarWidget.UNKNOWN)
                } else {
                    null
                }
        },
    )
