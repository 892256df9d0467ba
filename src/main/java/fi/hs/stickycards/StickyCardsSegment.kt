/*
 * Turns each RemoteConfig into rows of onboarding-card bindings. The observable keeps only the
 * sticky cards meant for the running SDK level. Update adds one row per kept card, and each row's
 * binder fills an OnboardingCard.Data with that card's text alone.
 */
package fi.hs.stickycards

import android.os.Build
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import fi.hs.android.cards.databinding.CardsOnboardingBinding
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.onboarding.OnboardingCard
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

    /**
     * A row's identity hashes only the card text, so two cards with equal text count as the same
     * row.
     */
    class Data(val card: RemoteConfig.StickyCard) : HashCode by hashCodeOf(card.text)

    override val observable: Observable<List<RemoteConfig.StickyCard>> = remoteConfigComponent.map(getModelsMapper())

    override val update: SegmentTransaction.(List<RemoteConfig.StickyCard>) -> Unit = { cards ->
        cards.forEach { card ->
            add(BindingDelegate.create(CardsOnboardingBinding::inflate, getDataBinderDelegate(card.text)), Data(card))
        }
    }
}

internal fun StickyCardsSegment.getDataBinderDelegate(text: String): (CardsOnboardingBinding, StickyCardsSegment.Data) -> Unit
        = { binding, _ ->
    with(binding) {
        // The title and button text stay empty and the close button stays hidden, so only the text
        // is shown.
        this.data = OnboardingCard.Data(
                visible = ObservableBoolean(true),
                title = ObservableField<String>(),
                text = ObservableField(text),
                acceptButtonText = ObservableField<String>(),
                closeButtonVisible = ObservableField(false)
        )
    }
}

/**
 * Cards of any type other than "apiLevel", and cards without showForApi, are dropped. For example,
 * showForApi [29, 30] shows on SDK 30 but not on SDK 31.
 */
internal fun StickyCardsSegment.getModelsMapper(): (RemoteConfig) -> List<RemoteConfig.StickyCard> = { config ->
    config.stickyCards.filter { card ->
        when (card.type) {
            "apiLevel" -> card.showForApi?.contains(Build.VERSION.SDK_INT) == true
            else -> false
        }
    }
}
