/*
 * Picks at most one onboarding card to show for the current feed page and adds it to the segment
 * transaction. Each page change rebuilds the choice: the page's configured cards are resolved and
 * merged with the defaults, then filtered by each card's own visibility observable. The result is
 * emptied while the page is in its delay period. After a card is added, it is marked as opened.
 */
package fi.hs.android.news

import android.content.Context
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class CardSegment(componentProvider: ComponentProvider,
                  remoteConfigComponent: Observable<RemoteConfig>,
                  applicationContext: Context,
                  onboardingCardUtils: OnboardingCardUtils,
                  page: Observable<RemoteConfig.Page.FeedPage?>,
                  defaultCards: List<OnboardingCard>,
                  onboardingConfigObservable: Observable<RemoteConfig.Onboarding>)
    : Segment<List<OnboardingCard>>() {

    /**
     * Example: stack [A, B], defaults [B, C]; the union is [A, B, C] with B kept once; if A is
     * hidden the folded list is [B, C], and take(1) leaves [B].
     */
    override val observable = page.flatMap { feedPage ->

        val cardsObservable = feedPage?.onboardingCardStack
                ?.mapNotNull(onboardingCardUtils::getCard)
                ?.union(defaultCards)
                ?.fold(immutableObservable(emptyList<OnboardingCard>())) { cardListObservable, card ->
                    cardListObservable.join(card.visible(applicationContext)) { prev, visible ->
                        if (visible) prev + card else prev
                    }
                }
                ?.join(onboardingConfigObservable) { cards, onboardingConfig ->
                    onboardingCardUtils.isPageInDelayPeriod(applicationContext, feedPage.id).invoke(onboardingConfig)
                            .takeIf { it }
                            ?.let { emptyList<OnboardingCard>() }
                            ?: cards
                }
                ?.map { list ->
                    list.take(1)
                }

        // Used when there is no page or no card stack; default cards are then not filtered by
        // visibility or delay.
        cardsObservable ?: immutableObservable(defaultCards).map { it.take(1) }
    }

    override val update: (SegmentTransaction, List<OnboardingCard>) -> Unit = { transaction, cardData ->

        cardData.forEach {
            logger.debug { "Adding card: $it" }

            it.add(segmentTransaction = transaction,
                   context = applicationContext,
                   componentFactory = componentProvider,
                   pageId = immutableObservable(page.value?.id) as Observable<String>,
                   config = remoteConfigComponent)

            onboardingCardUtils.openCard(context = applicationContext, card = it)
        }
    }
}
