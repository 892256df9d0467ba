package com.fenravo.snap.aluemedia

import android.content.Context

import fi.hs.android.common.api.launch.Launch
import fi.hs.android.onboarding.fragments.OnboardingLocationStep
import fi.hs.android.onboarding.fragments.OnboardingLoginStep
import fi.hs.android.onboarding.fragments.OnboardingNotificationsStep
import fi.hs.android.onboarding.fragments.OnboardingTermsOfUseStep

import kotlinx.coroutines.CoroutineScope

/**
 * Creates the [Launch] implementation, which runs the onboarding steps in the splash screen.
 */
@Suppress("unused")
fun aluemediaLaunchProvider(): Launch = object : Launch {
    // The steps run in this order: terms of use, notifications, location, login. Each is marked
    // displayOnlyOnFirstTime = true.
    override suspend fun runInSplashScreen(context: Context, scope: CoroutineScope, handler: Launch.Handler) {
        with(handler) {
            fueStep(OnboardingTermsOfUseStep, displayOnlyOnFirstTime = true)
            fueStep(OnboardingNotificationsStep, displayOnlyOnFirstTime = true)
            fueStep(OnboardingLocationStep, displayOnlyOnFirstTime = true)
            fueStep(OnboardingLoginStep, displayOnlyOnFirstTime = true)
        }
    }
}
