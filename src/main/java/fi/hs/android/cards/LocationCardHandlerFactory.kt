/*
 * A stateless singleton implementing the shared handler factory signature; each call creates a
 * fresh LocationCardHandler from just the context, card and page id observable, so one instance
 * serves every location card.
 */
package fi.hs.android.cards

import android.content.Context

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.providers.ComponentProvider

import info.ljungqvist.yaol.Observable

internal object LocationCardHandlerFactory :
    (Context, OnboardingCard, ComponentProvider, Observable<String>, Observable<RemoteConfig>) -> OnboardingCard.Handler {
    override fun invoke(
        context: Context,
        card: OnboardingCard,
        componentProvider: ComponentProvider,
        pageId: Observable<String>,
        remoteConfig: Observable<RemoteConfig>
    ): OnboardingCard.Handler = LocationCardHandler(context, card, pageId)
}
