/*
 * Adapts the shared card-handler factory signature to the first page card: each call builds a new
 * FirstPageCardHandler from the context, card and page id observable, plus the dialog provider
 * captured when the factory was constructed.
 */
package fi.hs.android.cards

import android.content.Context

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DialogProvider

import info.ljungqvist.yaol.Observable

internal class FirstPageCardHandlerFactory(
    private val dialogProvider: DialogProvider
) : (Context, OnboardingCard, ComponentProvider, Observable<String>, Observable<RemoteConfig>) -> OnboardingCard.Handler {
    override fun invoke(
        context: Context,
        card: OnboardingCard,
        componentProvider: ComponentProvider,
        pageId: Observable<String>,
        remoteConfig: Observable<RemoteConfig>
    ): OnboardingCard.Handler = FirstPageCardHandler(context, card, pageId, dialogProvider)
}
