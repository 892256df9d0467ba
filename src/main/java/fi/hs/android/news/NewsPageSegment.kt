/*
 * Builds a feed page as a segment that fills each update transaction with an onboarding card
 * segment, an optional extra segment and a newly built content segment, in that order. Remote
 * config and the page observable feed two derived observables: onboarding settings for the card
 * segment and an article source builder for the content factory. The factory gets the page and the
 * source's current value, and the optional listener receives each content segment it builds.
 */
package fi.hs.android.news

import com.fenravo.android.time.Duration
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.ui.SnapActivity
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable

@Suppress("LongParameterList")
class NewsPageSegment(
    componentProvider: ComponentProvider,
    onboardingCardUtils: OnboardingCardUtils,
    remoteConfigComponent: Observable<out RemoteConfig>,
    snapActivity: SnapActivity,
    val page: Observable<out RemoteConfig.Page.FeedPage?>,
    override val observable: Observable<Duration?>,
    defaultCards: List<OnboardingCard> = emptyList(),
    segment: Segment<*>? = null,
    val initialSegment: (
        page: Observable<out RemoteConfig.Page.FeedPage?>,
        articleSource: ArticleSource.Builder
    ) -> Segment<*>,
    val pageName: String? = null,
    val singleArticlePlaylist: Boolean = false,
    val segmentListener: ((Segment<*>) -> Unit)? = null
) : Segment<Duration?>() {

    /**
     * Mapped from remote config so it follows config changes, and it is shared with the card
     * segment below.
     */
    val onboardingConfigObservable: Observable<RemoteConfig.Onboarding> =
        remoteConfigComponent.map { it.onboarding }

    // Impression-based source when the page defines one, otherwise a non-impression source.
    val articleSource: Observable<ArticleSource.Builder> =
        page.map {
            // If the page is null, or has no impression source, the non-impression branch runs;
            // with a null page both source and pageId are null there.
            it?.articleImpressionSource?.let { articleImpression ->
                ArticleSource.Builder.fromImpression(
                    name = articleImpression,
                    pageId = it.id,
                    singleArticlePlaylist = singleArticlePlaylist,
                    pageName = pageName
                )
            } ?: ArticleSource.Builder.fromNonImpression(
                source = it?.id,
                pageId = it?.id,
                singleArticlePlaylist = singleArticlePlaylist,
                pageName = pageName
            )
        }

    /**
     * Created once at construction, so every update adds this same instance rather than a new one.
     */
    val cardSegment: CardSegment =
        CardSegment(
            componentProvider = componentProvider,
            remoteConfigComponent = remoteConfigComponent,
            applicationContext = snapActivity.applicationContext,
            onboardingCardUtils = onboardingCardUtils,
            page = page,
            defaultCards = defaultCards,
            onboardingConfigObservable = onboardingConfigObservable
        )

    /**
     * The duration value is ignored, and a new content segment is built on each update from
     * articleSource's value at that moment.
     */
    override val update: (SegmentTransaction, Duration?) -> Unit = { transaction, _ ->
        val contentSegment = initialSegment(page, articleSource.value)
        transaction.addSegment(cardSegment)
        segment?.let { transaction.addSegment(it) }
        transaction.addSegment(contentSegment)
        segmentListener?.invoke(contentSegment)
    }
}
