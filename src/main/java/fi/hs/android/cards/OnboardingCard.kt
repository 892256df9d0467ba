/*
 * Supplies the two pieces the onboarding card list needs: data builds a card's bindable content
 * from string resources, and delegate inflates the card layout and wires its close and accept
 * buttons to the shared utils, so either button records the card as closed.
 */
package fi.hs.android.cards

import android.content.Context

import androidx.databinding.ObservableField

import fi.hs.android.cards.databinding.CardsOnboardingBinding
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.recyclerviewsegment.BindingDelegateImpl

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.primitive

import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Strings are resolved with getString once, at call time, so the fields hold fixed text; the
 * optional icon resource defaults to null.
 */
fun data(
    context: Context, visible: Observable<Boolean>, titleRes: Int, descriptionRes: Int, buttonTextRes: Int, iconRes: Int? = null
) = OnboardingCard.Data(
    visible.primitive(),
    ObservableField(context.getString(titleRes)),
    ObservableField(context.getString(descriptionRes)),
    ObservableField(context.getString(buttonTextRes)),
    ObservableField(iconRes)
)

fun delegate(utils: OnboardingCardUtils): BindingDelegateImpl<OnboardingCard.Handler, CardsOnboardingBinding> =
    BindingDelegateImpl(CardsOnboardingBinding::inflate) { binding: CardsOnboardingBinding, handler: OnboardingCard.Handler ->
        binding.setData(handler.data)
        // The page id is read from the handler's observable when the button is clicked, not when
        // the view is bound.
        binding.onboardingCardCloseButton.setOnClickListener { view ->
            utils.closeCard(view.context, handler.card, handler.pageId.value)
        }
        // Accepting also dismisses the card before running the card's own action
        binding.onboardingCardAcceptButton.setOnClickListener { view ->
            utils.closeCard(view.context, handler.card, handler.pageId.value)
            handler.onClickAcceptButton(view)
        }
    }
