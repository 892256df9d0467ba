/*
 * Drives the restore of a store purchase onto the user's account as a small state machine kept in
 * the launching intent's extras. createIntent builds an intent in the RestorePurchase state that
 * carries the purchase token. updateDisplayedFragment picks a fragment for the current state, and
 * on RestorePurchase it also calls attachPurchase. attachPurchase moves the state to
 * RestoringPurchase, then to Success or Error from the manager's callback. Each transition writes
 * the new state into the same Intent object and passes it to updateIntentAndRefresh.
 */
package fi.hs.android.inapppurchase.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fenravo.android.KeyValueDelegateProvider
import com.fenravo.android.MandatoryIntentExtraMissing
import com.fenravo.android.intentString
import fi.hs.android.common.DeviceType
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.getDeviceType

open class IapRestoreActivity : IapFeedbackActivity() {

    /**
     * The RestorePurchase branch starts the attach call and shows the loading screen.
     * attachPurchase changes this same intent in place, so a later call reads RestoringPurchase
     * and takes the plain loading branch. commitAllowingStateLoss lets the swap go through even
     * after the activity's state has been saved.
     */
    override fun updateDisplayedFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(
                R.id.iapRoot, when (intent.state) {
                    State.RestorePurchase -> {
                        attachPurchase()
                        LoadingFragment.create()
                    }

                    State.RestoringPurchase -> LoadingFragment.create()
                    State.Success -> InAppPurchaseRestoreSuccessFragment.create()
                    State.Error -> InAppPurchaseRestoreErrorFragment.create()
                }
            )
            .commitAllowingStateLoss()
    }

    fun attachPurchase() {
        updateIntentAndRefresh(toRestoringPurchase(intent))
        analytics.sendEvent("subscription", "restoring start")

        // The callback reads the activity's intent when it runs and overwrites its state with
        // Success or Error; failMessage is sent to analytics only on failure.
        safeManager.attachInAppSubscriptionToUser(intent.purchaseToken) { success, failMessage ->
            updateIntentAndRefresh(
                if (success) toSuccess(intent) else toError(
                    intent
                )
            )
            analytics.sendEvent(
                "subscription",
                if (success) "restoring successful" else "restoring failed",
                if (success) null else failMessage,
            )
        }
    }

    /**
     * Sends the attach request again with the same purchaseToken from the intent.
     */
    fun retryAfterError() {
        attachPurchase()
    }

    /**
     * These helpers set state on the given intent and return that same object rather than a copy.
     */
    fun toRestoringPurchase(intent: Intent) =
        intent.apply { state = State.RestoringPurchase }

    fun toSuccess(intent: Intent) = intent.apply { state = State.Success }

    fun toError(intent: Intent) = intent.apply { state = State.Error }

    companion object {
        // The state is stored as the enum ordinal; a missing (negative) value is a mandatory-extra error.
        var Intent.state: State by KeyValueDelegateProvider(
            fun Intent.(name: String): State =
                getIntExtra(name, -1).takeIf { it >= 0 }?.let { State.values()[it] }
                    ?: throw MandatoryIntentExtraMissing(name),
            fun Intent.(name: String, value: State) {
                putExtra(name, value.ordinal)
            },
            null,
        )
        var Intent.purchaseToken: String by intentString()

        /**
         * Outside an Activity context, FLAG_ACTIVITY_NEW_TASK is added because Android requires it
         * to start an activity from a non-Activity context.
         */
        fun Intent.addAttributes(
            context: Context,
            purchaseToken: String,
            state: State,
        ): Intent = apply {
            this.state = state
            this.purchaseToken = purchaseToken
        }.let { if (context is Activity) it else it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }

        fun createIntent(
            context: Context,
            purchaseToken: String,
            settings: Settings,
        ): Intent {
            return Intent(
                context,
                if (context.getDeviceType() == DeviceType.TABLET || settings.rotatePhoneActivities) {
                    IapRestoreActivity::class.java
                } else {
                    IapRestoreActivityPortrait::class.java
                },
            ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addAttributes(context, purchaseToken = purchaseToken, state = State.RestorePurchase)
        }
    }

    /**
     * Constants are stored by ordinal, so reordering them changes how stored extras decode; for
     * example, Success is stored as 2.
     */
    enum class State {
        RestorePurchase, RestoringPurchase, Success, Error,
    }
}
