/*
 * Opens the login flow, or the order options with an Activity and request code, for a given
 * SafeViewType.
 */
package fi.hs.android.common.api.auth

import android.app.Activity
import android.content.Context

interface SafeLoginManager {

	fun openLogin(context: Context, safeViewType: SafeViewType)

	fun showOrderOptions(activity: Activity, requestCode: Int, viewType: SafeViewType)

}
