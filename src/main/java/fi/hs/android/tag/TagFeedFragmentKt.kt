@file:JvmName("TagFeedFragmentKt")

package fi.hs.android.tag

import fi.hs.android.common.api.config.RemoteConfig

// This is required as a (dummy) page param for NewsPageSegment
val DUMMY_FEED_PAGE = object : RemoteConfig.Page.FeedPage() {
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

    // No feature is ever reported on, so feature-gated behaviour stays off for the tag page.
    override fun isFeature(featureType: RemoteConfig.Page.FeatureType): Boolean = false
    // Every feed type check passes, so code that only asks whether this is a feed treats it as
    // one.
    override fun isFeed(feedType: RemoteConfig.Page.FeedType): Boolean = true
}
