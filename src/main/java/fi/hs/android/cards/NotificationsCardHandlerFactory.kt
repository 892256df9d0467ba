/*
 * Creates a NotificationsCardHandler per call of the shared factory signature, handing it the
 * analytics instance fixed at construction together with the call's context, card, component
 * provider and page id observable.
 */
package fi.hs.android.cards

import android.content.Context

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.providers.ComponentProvider

import info.ljungqvist.yaol.Observable

internal class NotificationsCardHandlerFactory(
    private val analytics: Analytics
) : (Context, OnboardingCard, ComponentProvider, Observable<String>, Observable<RemoteConfig>) -> OnboardingCard.Handler {
    /**
     * Each invocation returns a new handler; nothing is cached between calls.
     */
    override fun invoke(
        context: Context,
        card: OnboardingCard,
        componentProvider: ComponentProvider,
        pageId: Observable<String>,
        remoteConfig: Observable<RemoteConfig>
    ): OnboardingCard.Handler = NotificationsCardHandler(
        analytics,
        context,
        card,
        componentProvider,
        pageId
    )
}
