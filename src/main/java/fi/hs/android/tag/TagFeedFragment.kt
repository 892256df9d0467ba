/*
 * Shows the article feed for a single tag by reusing NewsFragment with a fixed placeholder feed
 * page, no impression source and no analytics. The tag id and the tag-card flag come from fragment
 * arguments set in createFragment. createNewsSegment then observes the tag's lane from the
 * database and hands it to a tag-feed segment inside a NewsPageSegment. When the flag is set, it
 * also adds one tag card.
 */
package fi.hs.android.tag

import android.content.Context
import android.view.View
import com.fenravo.android.extensions.argumentBoolean
import com.fenravo.android.extensions.argumentString
import com.fenravo.android.extensions.getActivity
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.providers.CardProvider
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.common.ui.SnapActivity
import fi.hs.android.database.boa.AnalyticsMetadataModel
import fi.hs.android.news.NewsFragment
import fi.hs.android.news.NewsPageSegment
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import org.koin.android.ext.android.inject

/**
 * Fragment for tag page that displays tag's article feed.
 */
class TagFeedFragment : NewsFragment() {

    val tagCardProvider: CardProvider.Tag by inject()
    /**
     * Stored through argumentString. It must be set before createNewsSegment or the lazy loading
     * observable first reads it.
     */
    var tagId: String by argumentString()
    var tagCardEnabled: Boolean by argumentBoolean()

    companion object {
        // Calls setArguments with the page id and the tag title, then stores the tag id and the
        // card flag on the returned fragment.
        fun createFragment(pageId: String, tag: Tag, tagCardEnabled: Boolean) =
            setArguments(TagFeedFragment(), pageId, tag.title).apply {
            this.tagId = tag.id
            this.tagCardEnabled = tagCardEnabled
        }
    }

    /**
     * These are immutable observables, so the feed page is always DUMMY_FEED_PAGE and the
     * impression source and analytics always hold null.
     */
    override val pageObservable: Observable<RemoteConfig.Page.FeedPage> = immutableObservable(DUMMY_FEED_PAGE)
    override val articleImpressionSourceObservable: Observable<String?> = immutableObservable(null)
    override val analyticsObservable: Observable<Pair<AnalyticsMetadataModel, RemoteConfig.Page.FeedPage>?> =
        immutableObservable(null)

    /**
     * Lazy because tagId is set only after the fragment is constructed in createFragment, so an
     * eager initializer would read it before it exists.
     */
    override val isPageLoadingObservable: Observable<Boolean> by lazy { db.isTagLaneLoading(tagId) }

    override fun createNewsSegment(context: Context): NewsPageSegment {
        val tagLaneObservable = db.getTagLane(tagId).observable()
        // With tagCardEnabled false the list is empty. Otherwise it holds exactly one card,
        // created for this tag id.
        val tagCards = if (tagCardEnabled) listOf(tagCardProvider.create(tagId)) else emptyList()

        // Create the actual news page segment with all the needed dependencies
        return NewsPageSegment(
            componentProvider,
            onboardingCardUtils,
            remoteConfigComponent,
            context.getActivity() as SnapActivity,
            immutableObservable(null),
            refreshObservableForSegments,
            tagCards,
            segmentProvider.createStickyCardsSegment(),
            { feedPageObservable, articleSource ->
                segmentProvider.createTagFeedSegment(
                    tagLaneObservable,
                    feedPageObservable,
                    articleSource,
                    R.dimen.match_parent,
                    onTeaserClicked as (String) -> Unit
                )
            },
            newsPageTitle,
            segmentListener = this::onSegmentCreated
        )
    }
}

// This is required as a (dummy) page param for NewsPageSegment
val DUMMY_FEED_PAGE = object : RemoteConfig.Page.FeedPage() {
    // All identifying strings and lists are empty, so the placeholder carries no page content of
    // its own.
    override val id: String = ""

    override val onboardingCardStack: List<String>
        get() = emptyList()

    override val feedType: RemoteConfig.Page.FeedType = RemoteConfig.Page.FeedType.UNKNOWN

    override val topBarWidgets: List<RemoteConfig.Page.TopBarWidget>
        get() = emptyList()

    override val name: String = ""
    override val url: String = ""
    override var description: String? = null
    override val articleImpressionSource: String? = null
    override val splitTestVariant: String? = null

    override fun isFeature(featureType: RemoteConfig.Page.FeatureType): Boolean = false
    // Whatever the argument, isFeed returns true for every feed type and isFeature returns false
    // for every feature type.
    override fun isFeed(feedType: RemoteConfig.Page.FeedType): Boolean = true
}
