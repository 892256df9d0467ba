/*
 * Builds the account part of the settings list by merging remote config and sign-in and
 * subscription observables into one AccountViewState. Each update adds either a log-out row with
 * the user name or a log-in row. It also stores the latest flags and its SegmentTransaction,
 * because the subscribe or restore row is added later, from onAttachedToRecyclerView, through that
 * stored transaction. So update must run before attachment for that extra row to appear, and it is
 * added at most once per instance.
 */
package fi.hs.android.settings

import android.annotation.SuppressLint
import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.fenravo.android.FenravoApplication
import com.fenravo.android.extensions.activity
import com.fenravo.android.extensions.isNotFinishingOrDestroyed
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.inapppurchase.ui.InAppPurchaseUtils
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

class SettingsAccountSegment(
    private val remoteConfigComponent: Observable<out RemoteConfig>,
    private val componentProvider: ComponentProvider,
    private val safeLoginManager: SafeLoginManager,
    private val safe: Safe,
    private val safeManager: SafeManager,
    private val analytics: Analytics,
) : Segment<SettingsAccountSegment.AccountViewState>() {

    /**
     * Emits a new state whenever any of the four sources changes; for example, ordersEnabled true,
     * logged out, not premium and a mini subscriber gives AccountViewState(false, true, true),
     * since either subscription kind counts as subscribed.
     */
    override val observable: Observable<AccountViewState> =
        remoteConfigComponent
            .map { remoteConfig -> remoteConfig.ordersEnabled }
            .join(
                safe.isLoggedInObservable,
                safe.isPremiumSubscriberObservable,
                safe.isMiniSubscriberObservable,
                { showSubscribeLink, loggedIn, premiumSubscriber, miniSubscriber ->
                    AccountViewState(loggedIn, showSubscribeLink, premiumSubscriber || miniSubscriber)
                },
            )

    override val update: Segment.SegmentTransaction.(AccountViewState) -> Unit = {
        val (loggedIn, _, _) = it
        if (loggedIn) {
            // The user name is mapped from the profile observable, so the row follows profile
            // changes and gets null when there is no profile.
            addLogOut(
                safe.userProfileObservable.map { profile -> profile?.userName },
                { safeManager.logout() }
            )
        } else {
            addSetting(
                title = R.string.generic_log_in_label,
                value = immutableObservable(null),
                onClick = { view ->
                    view.activity?.let { loginActivity -> safeLoginManager.openLogin(loginActivity, SafeViewType.DirectLogin) }
                }
            )
        }

        showSubscriptionLink = it.showSubscribeLink
        hasSubscription = it.subscribed
        currentSegmentTransaction = this
    }
    /**
     * This is the last transaction passed to update, and the add methods below write into it.
     * While it is null, their ?. calls add nothing.
     */
    private var currentSegmentTransaction: SegmentTransaction? = null

    /**
     * Guards onAttachedToRecyclerView so the extra row is added only once, even if the segment is
     * attached again.
     */
    private var alreadyUpdated: Boolean = false

    /**
     * These flags stay null until update first runs, and a null flag matches neither branch of
     * addInAppSubscriptionRecoveryButton.
     */
    private var hasSubscription: Boolean? = null
    private var showSubscriptionLink: Boolean? = null

    @SuppressLint("NotifyDataSetChanged")
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val activity = activity
        // Premium subscribers get neither a subscribe row nor a restore row.
        if (activity != null && !safe.isPremiumSubscriber && !alreadyUpdated) {
            alreadyUpdated = true
            addInAppSubscriptionRecoveryButton(activity)
            // The row is added outside the normal update, so the whole adapter is refreshed to
            // show it.
            adapter?.notifyDataSetChanged()
        }
    }

    fun addInAppSubscriptionRecoveryButton(activity: Activity) {
        val app = activity.application as FenravoApplication
        val purchaseToken = app.inAppPurchaseManager?.currentlyActivePurchaseToken
        // With no active purchase token, the subscribe link shows only when orders are enabled.
        // With a token, the restore link shows only when the account has no subscription, so a
        // token on an already subscribed account adds nothing.
        if (purchaseToken == null && showSubscriptionLink == true) {
            addSubscribeLink()
        } else if (purchaseToken != null &&
            hasSubscription == false
        ) {
            addInAppPurchaseRecoverLink(activity, purchaseToken)
        }
    }

    fun addInAppPurchaseRecoverLink(activity: Activity, purchaseToken: String) {
        if (activity.isNotFinishingOrDestroyed) {
            currentSegmentTransaction?.addSetting(
                title = R.string.settings_in_app_purchase_restore_label,
                value = immutableObservable(null),
                onClick = {
                    val ctx = it.activity ?: return@addSetting
                    // Request code 534 lets SettingsActivity close after a successful restore
                    ctx.startActivityForResult(
                        componentProvider.createInAppPurchaseRestoreActivity(
                            ctx,
                            purchaseToken
                        ),
                        534
                    )
                }
            )
        }
    }

    fun addSubscribeLink() {
        currentSegmentTransaction?.addLink(
            R.string.settings_order_label,
            onClick = {
                val ctx = it.activity ?: return@addLink
                InAppPurchaseUtils.startInAppPurchaseProcess(analytics, componentProvider, ctx, remoteConfigComponent.value.iapProductIdDigiMonthly.productId)
                analytics.sendEvent("ui_action", "click", "Tilaa HS")
            }
        )
    }

    data class AccountViewState(
        val loggedIn: Boolean,
        val showSubscribeLink: Boolean,
        val subscribed: Boolean,
    )
}
