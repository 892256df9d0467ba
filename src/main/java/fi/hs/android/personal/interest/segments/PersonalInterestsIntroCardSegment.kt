/*
 * Adds one fixed card row to the segment, bound with the onboarding card layout and filled from
 * string resources. The item value is Unit, so the card's content never depends on data.
 */
package fi.hs.android.personal.interest.segments

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import fi.hs.android.cards.databinding.CardsOnboardingBinding
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.personal.R
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.ConstantSegment
import fi.hs.android.recyclerviewsegment.Segment

/**
 * The card above the interest selection that tells what the choice is for (no buttons).
 */
class PersonalInterestsIntroCardSegment : ConstantSegment() {

    override val init: Segment.SegmentTransaction.() -> Unit = {
        add(BindingDelegate.create(CardsOnboardingBinding::inflate) { binding, _: Unit ->
            val resources = binding.root.resources
            // acceptButtonText is an empty ObservableField and so holds null, and the close button
            // is hidden, while the card is visible from the start.
            binding.data = OnboardingCard.Data(
                visible = ObservableBoolean(true),
                title = ObservableField(resources.getString(R.string.personal_interests_intro_title)),
                text = ObservableField(resources.getString(R.string.personal_interests_intro_text)),
                acceptButtonText = ObservableField<String>(),
                closeButtonVisible = ObservableField(false)
            )
        }, Unit)
    }
}
