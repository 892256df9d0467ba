package fi.hs.android.common.api.auth

import android.app.Dialog
import android.content.Context
import fi.hs.android.common.api.providers.WebViewDialogConfiguration

interface SafeManager {

	fun login(token: String, channel: LoginChannel, purchaseToken: String?, callback: (Boolean) -> Unit)

	fun logout()

	/**
	 * refreshCallback defaults to null, so a refresh can be started without a callback.
	 */
	fun refreshToken(refreshCallback: ((String?) -> Unit)? = null)

	fun token(forceRefresh: Boolean = false, tokenCallback: (String?) -> Unit)

	/**
	 * Both purchase calls report success and an optional email.
	 */
	fun attachInAppSubscriptionToUser(purchaseToken: String, purchaseCallback: (success: Boolean, email: String?) -> Unit)

	fun finalizeInAppSubscriptionPurchase(purchaseToken: String, purchaseCallback: (success: Boolean, email: String?) -> Unit)

	fun inAppPurchaseFlowFinished()

	fun createWebViewDialog(context: Context, configuration: WebViewDialogConfiguration, callback: (Dialog) -> Unit)

}
