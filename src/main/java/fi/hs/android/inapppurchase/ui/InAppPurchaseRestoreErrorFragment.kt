/*
 * Shows the failure screen for a purchase restore, built against the hosting IapRestoreActivity.
 * Its text ends in a tappable link that retries the attach, and the details action closes the
 * activity. Analytics records the screen under the localized fail title.
 */
package fi.hs.android.inapppurchase.ui

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.hs.android.inapppurchase.ui.databinding.IapRestoreErrorFragmentBinding

class InAppPurchaseRestoreErrorFragment : IapFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val viewBinding = IapRestoreErrorFragmentBinding.inflate(inflater, container, false)
        viewBinding.data = buildUiData()
        // LinkMovementMethod lets the ClickableSpan in the text receive taps, and the transparent
        // highlight hides the tap highlight.
        viewBinding.moreDetailsTxt.apply {
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(getString(R.string.iap_restore_fail_title)) {
            analytics.openScreen(this)
        }
    }

    /**
     * The cast throws unless the host is an IapRestoreActivity or a subclass of it.
     * retryAfterError resends the same token and puts the activity back in the RestoringPurchase
     * state.
     */
    fun buildUiData() = with(lifecycleActivity as IapRestoreActivity) {
        RestoreFailUi(
            moreDetails = InAppPurchaseUtils.buildLinkSpannable(
                context = this,
                baseText = getString(R.string.iap_restore_fail_more_details),
                linkText = getString(R.string.iap_restore_fail_more_details_highlighted),
                linkClickCallback = { retryAfterError() },
            ),
            detailsCallback = { finish() },
        )
    }

    companion object {

        fun create(): InAppPurchaseRestoreErrorFragment {
            return InAppPurchaseRestoreErrorFragment()
        }
    }
}
