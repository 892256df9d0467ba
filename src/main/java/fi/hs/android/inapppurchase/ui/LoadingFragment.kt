/*
 * Shows the loading view while a restore is attached, in both the RestorePurchase and
 * RestoringPurchase states, and reports the screen to analytics.
 */
package fi.hs.android.inapppurchase.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.hs.android.inapppurchase.ui.databinding.IapFeedbackLoadingFragmentBinding

class LoadingFragment : IapFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = IapFeedbackLoadingFragmentBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screen name is the localized processing string, so it changes with the device
        // language.
        analytics.openScreen(getString(R.string.iap_feedback_processing))
    }

    companion object {
        fun create(): LoadingFragment {
            return LoadingFragment()
        }
    }
}
