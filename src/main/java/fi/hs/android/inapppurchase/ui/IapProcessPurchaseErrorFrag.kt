/*
 * Shows the purchase failure screen inside IapProcessPurchaseActivity, with a details link that
 * opens the Google Play subscriptions app and a Retry action that hands control back to the
 * activity's retryAfterError.
 */
package fi.hs.android.inapppurchase.ui

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.hs.android.inapppurchase.ui.databinding.IapFeedbackErrorFragmentBinding

class IapProcessPurchaseErrorFrag : IapFragment() {

    companion object {

        fun create() = IapProcessPurchaseErrorFrag()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        IapFeedbackErrorFragmentBinding.inflate(inflater, container, false).apply {
            data = buildUiData()
            // Enable moreDetailsTxt as clickable link
            moreDetailsTxt.movementMethod = LinkMovementMethod.getInstance()
            // A transparent highlight keeps the tapped link from showing a coloured background.
            moreDetailsTxt.highlightColor = Color.TRANSPARENT
        }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analytics.openScreen(getString(R.string.iap_feedback_fail_title))
    }

    private fun buildUiData(): FeedbackFailUi {
        // The hard cast means this fragment must be hosted by IapProcessPurchaseActivity or a
        // subclass; any other host throws ClassCastException.
        val activity = lifecycleActivity as IapProcessPurchaseActivity
        return FeedbackFailUi(
            moreDetails = activity.run {
                InAppPurchaseUtils.buildLinkSpannable(
                    activity,
                    getString(R.string.iap_feedback_fail_more_details),
                    getString(R.string.iap_feedback_fail_more_details_highlighted),
                    linkClickCallback = { activity.openGooglePlaySubscriptionsApp() }
                )
            },
            actionCallback = { if (it == FeedbackFailUi.Action.Retry) activity.retryAfterError() }
        )
    }
}
