/*
 * Holds the ad no-show period, which Parser.onboarding fills with a 7-day default.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.time.Duration
import fi.hs.android.common.api.config.RemoteConfig

data class OnboardingAds(
    override val noShowPeriod: Duration,
) : RemoteConfig.Onboarding.Ads
