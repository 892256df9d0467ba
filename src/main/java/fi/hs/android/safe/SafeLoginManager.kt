/*
 * Creates a SafeLoginManager that opens SafeActivity for login or ordering. When created, it also
 * watches the user name from the profile observable and clears all lane content when the name
 * changes. Both entry points build their intent through SafeActivity.intent. The subscription is
 * kept in tokenChangeSubscription.
 */
package fi.hs.android.safe

import android.app.Activity
import android.content.Context
import android.content.Intent
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.laneContentService.LaneContentService
import fi.hs.android.safe.web.SafeActivity
import info.ljungqvist.yaol.Subscription

fun safeLoginManager(
    context: Context,
    laneContentService: LaneContentService,
    safe: Safe
) = object : SafeLoginManager {
    var tokenChangeSubscription: Subscription? = null

    // Login view types are skipped when the user is already logged in, while other view types
    // always open. FLAG_ACTIVITY_NEW_TASK allows the passed context to be something other than an
    // activity.
    override fun openLogin(context: Context, viewType: SafeViewType) =
            if (safe.isLoggedIn && viewType.isLogin) Unit
            else SafeActivity.intent(context, viewType)
                .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
                .let { context.startActivity(it) }

    override fun showOrderOptions(activity: Activity, requestCode: Int, viewType: SafeViewType) =
            showOrderOptions({ intent, code -> activity.startActivityForResult(intent, code) }, activity, requestCode, viewType)

    // The start function is a parameter so that the request code can be forwarded. The override
    // above passes the activity's startActivityForResult.
    fun showOrderOptions(
        start: (Intent, requestCode: Int) -> Unit,
        context: Context,
        requestCode: Int,
        viewType: SafeViewType
    ) = start(SafeActivity.intent(context, viewType), requestCode)
}.apply {
    // Lane content is cleared through the context given when the manager was created, not the
    // caller's context.
    tokenChangeSubscription = safe.userProfileObservable
        .map{ it?.userName }
        .onChange {
            laneContentService.cancelAndDeleteAll(context)
        }
}
