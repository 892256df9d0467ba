package fi.hs.android.remoteconfig.model

import fi.hs.android.common.api.config.RemoteConfig

data class Onboarding(
    override val cards: OnboardingCards,
    override val ads: OnboardingAds,
    override val locationPermissionInfoUrl: String,
) : RemoteConfig.Onboarding
