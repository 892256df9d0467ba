/*
 * Shows the success screen after a restore, built against the hosting IapRestoreActivity. Both the
 * link at the end of the text and the details action finish the activity. When the view is
 * created, a screen named by the localized success title is reported to analytics.
 */
package fi.hs.android.inapppurchase.ui

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.hs.android.inapppurchase.ui.databinding.IapRestoreSuccessFragmentBinding

class InAppPurchaseRestoreSuccessFragment : IapFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        return IapRestoreSuccessFragmentBinding.inflate(inflater, container, false).also {
            it.data = buildUiData()

            // Without LinkMovementMethod the ClickableSpan would not react to taps; the
            // transparent highlight color keeps the link from flashing a background when tapped.
            it.moreDetailsTxt.apply {
                movementMethod = LinkMovementMethod.getInstance()
                highlightColor = Color.TRANSPARENT
            }

        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(getString(R.string.iap_restore_success_title)) {
            analytics.openScreen(this)
        }
    }

    /**
     * Requires the host to be an IapRestoreActivity or its portrait subclass, or the cast throws.
     */
    fun buildUiData() = with(lifecycleActivity as IapRestoreActivity) {
        RestoreSuccessUi(
            moreDetails = InAppPurchaseUtils.buildLinkSpannable(
                context = this,
                baseText = getString(R.string.iap_restore_success_more_details),
                linkText = getString(R.string.iap_restore_success_more_details_highlighted),
                linkClickCallback = { finish() },
            ),
            detailsCallback = { finish() },
        )
    }

    companion object {

        fun create(): InAppPurchaseRestoreSuccessFragment {
            return InAppPurchaseRestoreSuccessFragment()
        }
    }
}
