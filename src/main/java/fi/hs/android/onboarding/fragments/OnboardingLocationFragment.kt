/*
 * Shows the onboarding step that asks for location permission and finishes the step once location
 * is enabled. Skipping completes the step at once, while accepting only requests the permission.
 * The step is completed after acceptance by the settings' location-enabled subscription, not by
 * the permission callback. That subscription is opened when the binding is created and closed when
 * it is destroyed.
 */
package fi.hs.android.onboarding.fragments

import android.content.Context
import android.os.Bundle
import fi.hs.android.common.Permission
import fi.hs.android.common.PermissionProvider
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.common.api.providers.CardProvider.Location
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.ui.SnapActivity
import fi.hs.android.common.ui.addScrollPossibleIndicators
import fi.hs.android.common.webview.openLinkInWebActivity
import fi.hs.android.onboarding.OnboardingFragment
import fi.hs.android.onboarding.databinding.OnboardingLocationBinding
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject

class OnboardingLocationFragment : OnboardingFragment<OnboardingLocationBinding>(OnboardingLocationStep,
        OnboardingLocationBinding::inflate) {
    val analytics by inject<Analytics>()
    val onboardingCardUtils by inject<OnboardingCardUtils>()
    val locationCardProvider by inject<Location>()
    val locationPermission: Permission by lazy {
        // Lazy because it needs the hosting activity, which must be a SnapActivity or the cast
        // throws. It is first used only when accept is tapped.
        getKoin().get<PermissionProvider>().createLocationPermission(activity as SnapActivity)
    }
    val settings by inject<Settings>()
    val remoteConfigComponent by inject<Observable<RemoteConfig>>()
    private var locationPermissionSubscription: Subscription? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If there is no activity yet, no section view is sent.
        activity?.let { analytics.sendSectionView(it, "Sijainti-fue", EventType.Appear) }
    }

    override fun onBindingCreated(binding: OnboardingLocationBinding, savedInstanceState: Bundle?) {
        super.onBindingCreated(binding, savedInstanceState)
        binding.scrollView.addScrollPossibleIndicators(binding.topShadow, binding.bottomShadow)

        binding.setComplete {
            complete()
            analytics.sendEvent("permissions", "bypass", "location-fue")
        }

        binding.setAccept {
            // The result is ignored; the location-enabled subscription below completes the step.
            locationPermission.request { _, _ -> }
        }

        binding.moreInfo.setOnClickListener {
            it.context.openLinkInWebActivity(remoteConfigComponent.value.onboarding.locationPermissionInfoUrl)
            analytics.sendEvent("permissions", "more-info", "location")
        }

        // Kept so it can be closed with the view. Each true value calls complete and sends a
        // success event.
        locationPermissionSubscription = settings.isLocationEnabledObservable.runAndOnChange { enabled ->
            if (enabled) {
                complete()
                analytics.sendEvent("permissions", "accept-success", "location-fue")
            }
        }
    }

    override fun onBindingDestroyed() {
        // Closed before super so that complete is not called after the view is gone. Setting it to
        // null leaves nothing to close on a later destroy.
        locationPermissionSubscription?.close()
        locationPermissionSubscription = null
        super.onBindingDestroyed()
    }
}
