/*
 * Acts as a five-parameter function that builds the handler for a release onboarding card. Each
 * call creates a new ReleaseCardHandler from the URL utilities, context, card and page id.
 */
package fi.hs.android.cards

import android.content.Context
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.providers.ComponentProvider
import info.ljungqvist.yaol.Observable

class ReleaseCardFactory(
    private val urlUtils: UrlUtils,
    remoteConfigComponent: Observable<out RemoteConfig>,
) : (
    Context,
    OnboardingCard,
    ComponentProvider,
    Observable<String>,
    Observable<out RemoteConfig>,
) -> OnboardingCard.Handler {

    private val remoteConfigComponent = remoteConfigComponent

    override fun invoke(
        context: Context,
        card: OnboardingCard,
        componentProvider: ComponentProvider,
        pageId: Observable<String>,
        remoteConfigComponent: Observable<out RemoteConfig>,
    ): OnboardingCard.Handler {
        // The release card config comes from mapping the stored remote config observable to its
        // releaseCard, so the handler follows changes to that part of the config.
        return ReleaseCardHandler(
            urlUtils,
            context,
            card,
            pageId,
            releaseCardObservable = this.remoteConfigComponent.map { it.releaseCard },
        )
    }
}
