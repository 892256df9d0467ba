/*
 * Drives the finishing of an in-app subscription purchase, keeping the current step in the
 * activity's own launch intent and showing one fragment per step. createIntent writes the purchase
 * token and the ProcessPurchase step; displaying that step starts the finalize call behind a
 * loading fragment. The callback moves the intent to Success or Error and refreshes, so the
 * matching result fragment takes over. The error fragment's Retry action comes back in through
 * retryAfterError.
 */
package fi.hs.android.inapppurchase.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fenravo.android.KeyValueDelegateProvider
import com.fenravo.android.MandatoryIntentExtraMissing
import com.fenravo.android.extensions.runInUiSafely
import com.fenravo.android.intentString
import fi.hs.android.common.DeviceType
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.getDeviceType
import org.koin.android.ext.android.inject

open class IapProcessPurchaseActivity : IapFeedbackActivity() {

    /**
     * Constants are persisted by ordinal in the intent, so reordering or inserting them changes
     * how an already built intent is read; for example, Success is stored as 2.
     */
    private enum class State {
        ProcessPurchase,
        ProcessingPurchase,
        Success,
        Error
    }

    private val safe: Safe by inject()

    override fun updateDisplayedFragment() {

        // The step is read from the intent on every refresh, and an intent without it throws
        // MandatoryIntentExtraMissing from the getter below.
        val fragment: IapFragment = when (intent.state) {

            State.ProcessPurchase -> {
                processPurchase()
                LoadingFragment.create()
            }
            State.ProcessingPurchase -> {
                // Just display loading
                LoadingFragment.create()
            }
            State.Success -> {
                IapProcessPurchaseSuccessFrag.create(safe.isLoggedIn)
            }

            State.Error -> {
                IapProcessPurchaseErrorFrag.create()
            }
        }

        // commitAllowingStateLoss lets the swap go through even when the finalize callback arrives
        // after the activity has saved its state, where a plain commit would throw.
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.iapRoot, fragment)
            .commitAllowingStateLoss()
    }

    private fun processPurchase() {
        // The result is passed through runInUiSafely before the intent is changed and the fragment
        // swapped; the callback's second value is ignored.
        safeManager.finalizeInAppSubscriptionPurchase(intent.purchaseToken) { isSuccess, _ ->
            runInUiSafely {
                updateIntentAndRefresh(if (isSuccess) intent.toSuccess() else intent.toError())
            }
        }
    }

    /**
     * Called by the error fragment's Retry action.
     */
    fun retryAfterError() {
        updateIntentAndRefresh(intent.toProcessingPurchase())
        processPurchase()
    }

    private fun Intent.toProcessingPurchase() = apply { state = State.ProcessPurchase }
    private fun Intent.toSuccess() = apply { state = State.Success }
    private fun Intent.toError() = apply { state = State.Error }

    companion object {

        // The state is stored in the intent as the enum ordinal
        private var Intent.state: State by KeyValueDelegateProvider<Intent, State>(
            { name ->
                getIntExtra(name, -1).takeIf { it >= 0 }?.let { State.values()[it] } ?: throw MandatoryIntentExtraMissing(name)
            },
            { name, value -> putExtra(name, value.ordinal) },
            null
        )

        private var Intent.purchaseToken: String by intentString()

        fun createIntent(context: Context, purchaseToken: String, settings: Settings): Intent {
            // Tablets, and phones with rotatePhoneActivities set, get this class; other phones get
            // the portrait subclass.
            val clazz =
                if (context.getDeviceType() == DeviceType.TABLET || settings.rotatePhoneActivities)
                    IapProcessPurchaseActivity::class.java
                else
                    IapProcessPurchaseActivityPortrait::class.java
            return Intent(context, clazz).addAttributes(
                context, purchaseToken, State.ProcessPurchase
            )
        }

        private fun Intent.addAttributes(
            context: Context,
            purchaseToken: String,
            state: State
        ): Intent {
            return apply {
                this.state = state
                this.purchaseToken = purchaseToken
            }.let {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // so the flag is added only in that case.
                if (context is Activity) it else it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }
}
