/*
 * Connects the store purchase flow to the restore screen. startInAppPurchaseProcess starts a
 * purchase with a PurchaseUpdatesListener, whose completion calls processPurchase. processPurchase
 * opens the restore activity with the resulting token. buildLinkSpannable builds the
 * text-plus-link shown by the restore result screens.
 */
package fi.hs.android.inapppurchase.ui

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import com.fenravo.android.extensions.runInUiSafely
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.providers.ComponentProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object InAppPurchaseUtils {

    fun startInAppPurchaseProcess(
        analytics: Analytics,
        componentProvider: ComponentProvider,
        activity: Activity,
        productId: String,
    ) {
        // The purchase is started from a coroutine on the main dispatcher, in a scope created for
        // this call.
        CoroutineScope(Dispatchers.Main).launch {
            componentProvider.inAppPurchaseManager.startPurchase(
                activity,
                productId,
                PurchaseUpdatesListener(
                    componentProvider,
                    activity,
                    analytics,
                ),
            )
        }
    }

    fun processPurchase(
        componentProvider: ComponentProvider,
        activity: Activity,
        purchaseToken: String,
    ) {
        // The intent from createIntent starts in the RestorePurchase state, the state in which
        // IapRestoreActivity attaches the token.
        activity.runInUiSafely {
            activity.startActivity(
                IapRestoreActivity.createIntent(
                    activity,
                    purchaseToken,
                    componentProvider.settings,
                ),
            )
        }
    }

    /**
     * The link text is appended right after the base text with no separator, and only the link
     * part is clickable. For example, "Restore failed. " plus "Try again" gives one string in
     * which only "Try again" runs the callback.
     */
    fun buildLinkSpannable(
        context: Context,
        baseText: String,
        linkText: String,
        linkClickCallback: () -> Unit,
    ): CharSequence {
        val fullTextObj = SpannableString(baseText)
        val linkObj = SpannableString(linkText).apply {
            val linkTextSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    linkClickCallback()
                }
            }
            // The span covers the whole link, from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps text
            // inserted at either edge out of the span.
            setSpan(linkTextSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return TextUtils.concat(fullTextObj, linkObj)
    }
}
