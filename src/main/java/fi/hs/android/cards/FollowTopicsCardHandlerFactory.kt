/*
 * Builds a new FollowTopicsCardHandler on every call of the shared factory signature, combining
 * the per-call component provider, context, card and page id observable with the remote config
 * observable given to the factory's constructor.
 */
package fi.hs.android.cards

import android.content.Context

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.providers.ComponentProvider

import info.ljungqvist.yaol.Observable

internal class FollowTopicsCardHandlerFactory(
    private val remoteConfigComponent: Observable<RemoteConfig>
) : (Context, OnboardingCard, ComponentProvider, Observable<String>, Observable<RemoteConfig>) -> OnboardingCard.Handler {
    /**
     * Arguments follow the handler constructor's order, not this method's parameter order.
     */
    override fun invoke(
        context: Context,
        card: OnboardingCard,
        componentProvider: ComponentProvider,
        pageId: Observable<String>,
        remoteConfig: Observable<RemoteConfig>
    ): OnboardingCard.Handler = FollowTopicsCardHandler(
        componentProvider,
        remoteConfigComponent,
        context,
        card,
        pageId
    )
}
