package fi.hs.stickycards

import fi.hs.android.cards.databinding.CardsOnboardingBinding
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.hashCodeOf

import info.ljungqvist.yaol.Observable

/**
 * Cards that remote config pins to the top of the feed, each shown as an onboarding card holding
 * only its text (no buttons). Only the cards meant for the running API level are shown.
 */
class StickyCardsSegment(remoteConfigComponent: Observable<out RemoteConfig>) : Segment<List<RemoteConfig.StickyCard>>() {

    class Data(val card: RemoteConfig.StickyCard) : HashCode by hashCodeOf(card.text)

    override val observable: Observable<List<RemoteConfig.StickyCard>> = remoteConfigComponent.map(getModelsObservable2())

    override val update: SegmentTransaction.(List<RemoteConfig.StickyCard>) -> Unit = { cards ->
        cards.forEach { card ->
            add(BindingDelegate.create(CardsOnboardingBinding::inflate, getDataBinderDelegate(card.text)), Data(card))
        }
    }
}
