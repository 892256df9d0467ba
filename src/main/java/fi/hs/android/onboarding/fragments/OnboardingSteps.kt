package fi.hs.android.onboarding.fragments

import fi.hs.android.common.api.launch.FueStep
import fi.hs.android.onboarding.OnboardingUtils

/**
 * The first-run steps; each is done once its fragment calls complete(). The ids are the
 * preference keys of the done state.
 */
object OnboardingTermsOfUseStep : FueStep by OnboardingUtils.fueStep("OnboardingTermsOfUseStep", { OnboardingTermsOfUseFragment() })

object OnboardingNotificationsStep : FueStep by OnboardingUtils.fueStep("OnboardingNotificationsStep", { OnboardingNotificationsFragment() })

object OnboardingLocationStep : FueStep by OnboardingUtils.fueStep("OnboardingLocationStep", { OnboardingLocationFragment() })

object OnboardingLoginStep : FueStep by OnboardingUtils.fueStep("OnboardingLoginStep", { OnboardingLoginFragment() })
