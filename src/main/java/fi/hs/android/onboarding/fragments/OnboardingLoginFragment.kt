/*
 * Drives the login step of first run. The bound Data gives the layout three actions, and the step
 * completes when the user skips or when the login observable reports true. The observable is
 * subscribed when the binding is created and closed when it is destroyed, so the listener lives
 * only as long as the view.
 */
package fi.hs.android.onboarding.fragments

import android.os.Bundle
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.onboarding.OnboardingFragment
import fi.hs.android.onboarding.databinding.OnboardingLoginBinding
import info.ljungqvist.yaol.Subscription
import org.koin.android.ext.android.inject

/**
 * Login offer: login and order open the Safe web flow; the step is done once the user is logged in
 * or skips.
 */
class OnboardingLoginFragment : OnboardingFragment<OnboardingLoginBinding>(OnboardingLoginStep,
        OnboardingLoginBinding::inflate) {
    val safe by inject<Safe>()
    val safeLoginManager by inject<SafeLoginManager>()
    private var loggedInSubscription: Subscription? = null

    class Data(val onLogin: () -> Unit, val onOrder: () -> Unit, val onSkip: () -> Unit)

    override fun onBindingCreated(binding: OnboardingLoginBinding, savedInstanceState: Bundle?) {
        super.onBindingCreated(binding, savedInstanceState)
        /**
         * Login and order do nothing while the fragment has no context or activity. Order needs
         * the activity itself, together with ORDER_REQUEST_CODE.
         */
        binding.setData(Data(
            onLogin = { context?.let { safeLoginManager.openLogin(it, SafeViewType.Fue) } },
            onOrder = { activity?.let { safeLoginManager.showOrderOptions(it, ORDER_REQUEST_CODE, SafeViewType.Subscribe) } },
            onSkip = { complete() }
        ))
        loggedInSubscription = safe.isLoggedInObservable.runAndOnChange { loggedIn ->
            if (loggedIn) complete()
        }
    }

    override fun onBindingDestroyed() {
        loggedInSubscription?.close()
        // Nulling after close makes a second destroy a no-op.
        loggedInSubscription = null
        super.onBindingDestroyed()
    }

    companion object {
        const val ORDER_REQUEST_CODE = 1
    }
}
