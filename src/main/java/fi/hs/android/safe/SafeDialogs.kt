/*
 * Builds a SafeDialogs object that shows login, library-rights, weekly-book change, paywall,
 * digi-rights and error dialogs on the FragmentActivity most recently started. At construction it
 * registers activity lifecycle callbacks. These push each started FragmentActivity onto a stack
 * and remove it when it stops, so every show method uses the top of the stack and shows nothing
 * when the stack is empty. Dialog contents come from a single DialogConfigurationProvider. The
 * paywall path also keeps the dialog it showed, so that choosing a product can dismiss it before
 * the in-app purchase starts.
 */
package fi.hs.android.safe

import android.app.Activity
import android.app.Application
import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import com.fenravo.android.extensions.peekOrNull
import com.fenravo.android.registerActivityLifecycleCallbacks
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.SafeDialogs
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeUrlProvider
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.inapppurchase.ui.InAppPurchaseUtils
import java.util.Stack
import mu.KotlinLogging


fun safeDialogs(
    analytics: Analytics,
    dialogProvider: DialogProvider,
    moshi: Moshi,
    safeLoginManager: SafeLoginManager,
    safeUrlProvider: SafeUrlProvider,
    application: Application,
    componentProvider: ComponentProvider
): SafeDialogs {

    return object : SafeDialogs {
        /**
         * Only the issues paywall's bottomDialog callback sets this, and only a product choice
         * reads it. Other dialogs never update it, so it may still point to an earlier paywall
         * dialog.
         */
        private var currentlyDisplayedDialog: Dialog? = null
        val configurationProvider = DialogConfigurationProvider(moshi, safeLoginManager, safeUrlProvider)
        /**
         * Stop uses remove rather than pop, so activities can stop in any order. For example, if A
         * starts, B starts and then A stops, B stays on top.
         */
        val activityStack = Stack<FragmentActivity>()

        init {
            application.registerActivityLifecycleCallbacks(
                onStart = { start(it) }, onStop = { stop(it) })
        }

        /**
         * This is read without the lock that start and stop take.
         */
        val activity get() = activityStack.peekOrNull()

        /**
         * Activities that are not FragmentActivity are ignored, so no dialog is ever hosted by
         * one.
         */
        fun start(activity: Activity) =
            synchronized(this) { (activity as? FragmentActivity)?.let { activityStack.push(it) } }

        fun stop(activity: Activity) =
            synchronized(this) { (activity as? FragmentActivity)?.let { activityStack.remove(it) } }

        override fun showLoginRequiredDialog() {
            activity?.let {
                dialogProvider.bottomDialog(it, configurationProvider.loginRequiredDialogConfiguration)
            }
        }

        override fun showLoginRequiredForLibraryDialog() {
            activity?.let {
                dialogProvider.bottomDialog(it, configurationProvider.loginRequiredForLibraryDialogConfiguration)
            }
        }

        /**
         * Unlike the other dialogs, this uses defaultDialog, and it must be shown explicitly with
         * show() inside the callback.
         */
        override fun showChangeWeeklyBookDialog(callback: (isMagazineChangeAccepted: Boolean) -> Unit) {
            activity?.let { activity ->
                dialogProvider.defaultDialog(activity, configurationProvider.createChangeWeeklyBookDialogConfiguration(callback)) {
                    it.show()
                }
            }
        }

        override fun showLibraryRightsRequiredDialog() {
            activity?.let {
                dialogProvider.bottomDialog(it, configurationProvider.libraryRightsDialog)
            }
        }

        private fun sendPaywallEvent(analytics: Analytics, action: String) {
            analytics.sendEvent("paywall", action, "lehdet")
        }

        override fun showIssuesPaywallDialog(
            paywallType: String,
            subscriptionLevel: String?,
            callback: (action: SafeDialogs.Action) -> Unit
        ) {
            // The configuration is built even when no activity is present. The purchase lambda
            // looks up the top activity again when a product is chosen, and that activity may
            // differ from the one the dialog was shown on.
            val configuration = configurationProvider
                .createIssuesPaywallConfiguration(
                    paywallType,
                    subscriptionLevel,
                    { action -> callback(action) }
                ) { productId ->
                    activity?.let {
                        // Closes the stored paywall dialog before productId is passed to the
                        // purchase flow.
                        currentlyDisplayedDialog?.dismiss()
                        InAppPurchaseUtils.startInAppPurchaseProcess(analytics, componentProvider, it, productId)
                    }
                }
            activity?.let {
                logger.debug { "Showing issues paywall: paywallType=$paywallType, subscriptionLevel=$subscriptionLevel" }
                // The event is sent only when an activity exists to show the paywall on.
                sendPaywallEvent(analytics, "show lehtimuuri")
                dialogProvider.bottomDialog(it, configuration) { dialog ->
                    currentlyDisplayedDialog = dialog
                }
            }
        }

        override fun showDigiRequiredDialog(isSubscribed: Boolean, callback: (action: SafeDialogs.Action) -> Unit) {
            activity?.let {
                dialogProvider.bottomDialog(
                    it,
                    configurationProvider.createDigiRightsDialogConfiguration(isSubscribed, callback)
                )
            }
        }

        override fun showErrorDialog() {
            activity?.let {
                dialogProvider.bottomDialog(it, configurationProvider.errorDialogConfiguration)
            }
        }
    }
}
