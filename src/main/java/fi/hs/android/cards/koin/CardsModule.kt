/*
 * Registers one shared OnboardingCardUtils, built by onboardingCardUtils from five injected
 * values. It also registers two providers that look up the notifications and location cards by the
 * names those cards pass in Cards.kt. Each provider resolves the utils once, but looks up the card
 * each time it is called. requireNotNull throws IllegalArgumentException when no card has that
 * name.
 */
package fi.hs.android.cards.koin

import com.fenravo.android.koin.snapModule

import fi.hs.android.cards.onboardingCardUtils
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.common.api.providers.CardProvider

/** The in-feed onboarding cards: their utils, and the notifications and location cards by themselves. */
val cardsModule = snapModule {
    single { onboardingCardUtils(get(), get(), get(), get(), get()) }
    single<CardProvider.Notifications> {
        val utils = get<OnboardingCardUtils>()
        CardProvider.Notifications { requireNotNull(utils.getCard("notifications")) }
    }
    single<CardProvider.Location> {
        val utils = get<OnboardingCardUtils>()
        CardProvider.Location { requireNotNull(utils.getCard("location")) }
    }
}
