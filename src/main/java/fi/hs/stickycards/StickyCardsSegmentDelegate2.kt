package fi.hs.stickycards

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

import fi.hs.android.cards.databinding.CardsOnboardingBinding
import fi.hs.android.common.api.onboarding.OnboardingCard

/**
 * The segment's data argument is ignored; every bind builds a new card holding only the given
 * text, with the indicator shown.
 */
internal fun StickyCardsSegment.getDataBinderDelegate(text: String): (CardsOnboardingBinding, StickyCardsSegment.Data) -> Unit
        = { binding, _ ->
    with(binding) {
        this.data = OnboardingCard.Data(
                visible = ObservableBoolean(true),
                title = ObservableField<String>(),
                text = ObservableField(text),
                acceptButtonText = ObservableField<String>(),
                closeButtonVisible = ObservableField(false)
        )
    }
}
