/*
 * Shows the purchase success screen, with texts chosen by whether the user was signed in when the
 * Success step was displayed. Its actions offer account creation, login or skipping. Each choice
 * is logged to analytics and routed to the login manager or the flow-finished call, and then the
 * host activity is closed. The inflated binding is kept so that the analytics screen name matches
 * the title actually shown.
 */
package fi.hs.android.inapppurchase.ui

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.inapppurchase.ui.databinding.IapFeedbackSuccessFragmentBinding
import org.koin.android.ext.android.inject

/**
 * isLoggedIn comes from the activity, which reads safe.isLoggedIn at the moment it builds this
 * fragment.
 */
class IapProcessPurchaseSuccessFrag(private val isLoggedIn: Boolean) : IapFragment() {

    private val safeLoginManager: SafeLoginManager by inject()
    private val safeManager: SafeManager by inject()
    /**
     * Set in onCreateView and read in onViewCreated; while it is null, the analytics call there
     * does nothing.
     */
    private var binding: IapFeedbackSuccessFragmentBinding? = null

    companion object {

        fun create(isLoggedIn: Boolean) = IapProcessPurchaseSuccessFrag(isLoggedIn)
    }

    @Suppress("LongMethod")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = IapFeedbackSuccessFragmentBinding.inflate(inflater, container, false).apply {
        data = buildUiData()
        // Enable moreDetailsTxt as clickable link
        moreDetailsTxt.movementMethod = LinkMovementMethod.getInstance()
        moreDetailsTxt.highlightColor = Color.TRANSPARENT
    }.also {
        binding = it
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.data?.let { analytics.openScreen(it.title) }
    }

    @Suppress("LongMethod")
    private fun buildUiData(): FeedbackSuccessUi {

        // Each text has a logged-in and an anonymous variant: with isLoggedIn false, the anonymous
        // title, description and details strings are picked, while the highlighted link text is
        // shared by both.
        return FeedbackSuccessUi(
            title = getString(
                if (isLoggedIn)
                    R.string.iap_feedback_success_title
                else
                    R.string.iap_feedback_success_title_anonymous
            ),
            description = getString(
                if (isLoggedIn)
                    R.string.iap_feedback_success_description
                else
                    R.string.iap_feedback_success_description_anonymous
            ),
            moreDetails = requireContext().run {
                // The link click casts the host to IapFeedbackActivity, a looser requirement than
                // the close step below, which only closes an IapProcessPurchaseActivity host.
                InAppPurchaseUtils.buildLinkSpannable(
                    this,
                    getString(
                        if (isLoggedIn)
                            R.string.iap_feedback_success_more_details
                        else
                            R.string.iap_feedback_success_more_details_anonymous
                    ),
                    getString(R.string.iap_feedback_success_more_details_highlighted),
                    linkClickCallback = {
                        (lifecycleActivity as IapFeedbackActivity).openGooglePlaySubscriptionsApp()
                    }
                )
            },
            loggedIn = isLoggedIn,
            actionCallback = { action ->
                when (action) {
                    // CreateAccount and Login send the same start event and differ only in the
                    // SafeViewType the login screen opens with.
                    FeedbackSuccessUi.Action.CreateAccount -> {
                        analytics.sendEvent(
                            "subscription",
                            "link existing subscriptions to brightpath account start"
                        )
                        safeLoginManager.openLogin(requireContext(), SafeViewType.Registration)
                    }
                    FeedbackSuccessUi.Action.Login -> {
                        analytics.sendEvent(
                            "subscription",
                            "link existing subscriptions to brightpath account start"
                        )
                        safeLoginManager.openLogin(requireContext(), SafeViewType.DirectLogin)
                    }
                    FeedbackSuccessUi.Action.Skip -> {
                        analytics.sendEvent(
                            "subscription",
                            "link existing subscriptions to brightpath account later"
                        )
                        // Only Skip marks the in-app purchase flow as finished here.
                        safeManager.inAppPurchaseFlowFinished()
                    }
                }

                // Close after action handled
                (lifecycleActivity as? IapProcessPurchaseActivity)?.closeActivity(true)
            }
        )
    }
}
