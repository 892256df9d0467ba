/*
 * Drives the notifications step of first run. Accept hands the manager's onboardingTags to its
 * update method and then completes the step, while the other bound action only completes it.
 */
package fi.hs.android.onboarding.fragments

import android.os.Bundle
import fi.hs.android.common.NotificationsManager
import fi.hs.android.onboarding.OnboardingFragment
import fi.hs.android.onboarding.databinding.OnboardingNotificationsBinding
import org.koin.android.ext.android.inject

/**
 * Push opt-in: accepting turns on the brand's onboarding topics; skipping leaves them off.
 */
class OnboardingNotificationsFragment : OnboardingFragment<OnboardingNotificationsBinding>(OnboardingNotificationsStep,
        OnboardingNotificationsBinding::inflate) {
    val notificationsManager by inject<NotificationsManager>()

    override fun onBindingCreated(binding: OnboardingNotificationsBinding, savedInstanceState: Bundle?) {
        super.onBindingCreated(binding, savedInstanceState)
        binding.setAccept {
            // The update runs before complete(), so it has happened by the time the step is marked
            // done.
            notificationsManager.update(notificationsManager.onboardingTags)
            complete()
        }
        binding.setComplete { complete() }
    }
}
