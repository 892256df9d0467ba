/*
 * Adds the support part of the settings list. Its observable holds one constant state, so update
 * only stores the transaction. The header and links are added once, when the segment is first
 * attached to a RecyclerView while an activity is available. An active in-app purchase token adds
 * a link to manage the subscription in Google Play and switches the customer service description.
 */
package fi.hs.android.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.fenravo.android.FenravoApplication
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

class SettingsSupportSegment(private val remoteConfigComponent: Observable<out RemoteConfig>) : Segment<SettingsSupportSegment.SupportViewState>() {
    override val observable: Observable<SupportViewState> =
        immutableObservable(SupportViewState())

    override val update: Segment.SegmentTransaction.(SupportViewState) -> Unit = {
        currentSegmentTransaction = this
    }
    /**
     * Set by update. While it is null, the additions in onAttachedToRecyclerView are skipped,
     * though alreadyUpdated is still set.
     */
    private var currentSegmentTransaction: SegmentTransaction? = null

    private var alreadyUpdated: Boolean = false

    @SuppressLint("NotifyDataSetChanged")
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val activity = activity
        if (activity != null && !alreadyUpdated) {
            alreadyUpdated = true
            currentSegmentTransaction?.addHeader(R.string.settings_header_support)
            addSupportLinks(activity)
            // Rows are added outside update, so the adapter is fully refreshed.
            adapter?.notifyDataSetChanged()
        }
    }

    fun addSupportLinks(activity: Activity) {
        val app = activity.application as FenravoApplication
        val purchaseToken = app.inAppPurchaseManager?.currentlyActivePurchaseToken
        if (purchaseToken != null) {
            currentSegmentTransaction?.addLink(
                text = R.string.settings_manage_in_app_purchase,
                onClick = { openGooglePlaySubscription(activity) }
            )
        }

        currentSegmentTransaction?.addUrlLink(
            text = R.string.settings_customer_service_label,
            description = if (purchaseToken == null)
                R.string.settings_customer_service_description
            else
                R.string.settings_customer_service_description_iap,
            url = { remoteConfigComponent.value.settingUrls.customService }
        )
    }

    fun openGooglePlaySubscription(activity: Activity) {
        val app = activity.application as FenravoApplication
        val productId = app.inAppPurchaseManager?.currentlyActivePurchaseProductId
        val intent = Intent(Intent.ACTION_VIEW)
        // With a product id, the deep link format string is filled with the product id and the
        // package name. Without one, the general subscriptions link is used instead.
        val deepLink = productId?.let {
            activity.getString(
                R.string.settings_in_app_purchase_google_play_subscriptions_link_deep,
                productId,
                activity.applicationContext.packageName
            )
        }
        intent.data = Uri.parse(deepLink ?: activity.getString(R.string.settings_in_app_purchase_google_play_subscriptions_link))
        activity.startActivity(intent)
    }

    class SupportViewState
}
