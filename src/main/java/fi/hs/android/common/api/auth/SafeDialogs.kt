/*
 * Shows dialogs for subscription, login, library and error cases. The digital-required and paywall
 * dialogs report the user's choice as an Action, with noOp1 as the default callback.
 */
package fi.hs.android.common.api.auth

import com.fenravo.android.extensions.noOp1

interface SafeDialogs {

	fun showDigiRequiredDialog(digiRequired: Boolean, callback: (action: Action) -> Unit = noOp1)

	fun showLoginRequiredDialog()

	fun showIssuesPaywallDialog(paywallType: String, productTag: String?, callback: (action: Action) -> Unit = noOp1)

	fun showErrorDialog()

	fun showChangeWeeklyBookDialog(callback: (result: Boolean) -> Unit)

	fun showLibraryRightsRequiredDialog()

	fun showLoginRequiredForLibraryDialog()

	enum class Action {
		DISMISS, ORDER, ORDER_IAP, LOGIN
	}
}
