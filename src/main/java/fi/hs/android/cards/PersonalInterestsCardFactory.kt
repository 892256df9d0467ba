/*
 * Acts as a five-parameter function that builds the handler for a personal interests onboarding
 * card. Each call creates a new PersonalInterestsCardHandler from the context, card, component
 * provider and page id.
 */
package fi.hs.android.cards

import android.content.Context
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.providers.ComponentProvider
import info.ljungqvist.yaol.Observable

class PersonalInterestsCardFactory(remoteConfigComponent: Observable<out RemoteConfig>) :
    (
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
        // The handler gets the remote config observable stored at construction, passed as the
        // named first argument.
        return PersonalInterestsCardHandler(
            remoteConfigComponent = this.remoteConfigComponent,
            context,
            card,
            componentProvider,
            pageId,
        )
    }
}
