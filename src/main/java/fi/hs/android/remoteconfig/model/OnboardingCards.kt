/*
 * Holds how long cards show and the delay between them, which Parser.onboarding fills with
 * defaults of 5 and 1 days.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.time.Duration
import fi.hs.android.common.api.config.RemoteConfig

data class OnboardingCards(
    override val displayDuration: Duration,
    override val displayDelayBetweenCards: Duration,
) : RemoteConfig.Onboarding.Cards
