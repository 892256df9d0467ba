/*
 * Receives purchase results from InAppPurchaseManager. A completed purchase hands its token to
 * InAppPurchaseUtils.processPurchase, which opens the restore screen from the stored activity.
 * Failures become analytics events.
 */
package fi.hs.android.inapppurchase.ui

import android.app.Activity
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.inapppurchase.InAppPurchaseManager
import fi.hs.android.inapppurchase.InAppPurchaseManager.InAppPurchaseUpdatesListener.FailType

class PurchaseUpdatesListener(
    private val componentProvider: ComponentProvider,
    private val activity: Activity,
    private val analytics: Analytics,
) :
    InAppPurchaseManager.InAppPurchaseUpdatesListener {

    override fun onPurchaseCompleted(purchaseToken: String) {
        InAppPurchaseUtils.processPurchase(componentProvider, activity, purchaseToken)
    }

    override fun onPurchaseFailed(failType: FailType, errorMessage: String?) {
        // Each listed fail type becomes one "subscription" event, and only GenericError passes on
        // errorMessage, which may be null. Any other type is ignored.
        when (failType) {
            FailType.UserCancelled -> analytics.sendEvent("subscription", "subscription failed", "user cancelled")
            FailType.AlreadyOwned -> analytics.sendEvent("subscription", "subscription already exist")
            FailType.GenericError -> analytics.sendEvent("subscription", "subscription failed", errorMessage)
            else -> { }
        }
    }

}
