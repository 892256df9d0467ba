/*
 * Sends an analytics event with the outcome of linking an existing subscription to the account,
 * then always resumes the login flow, whether the link succeeded or failed.
 */
package fi.hs.android.safe

import fi.hs.android.common.api.analytics.Analytics

internal class LinkSubscriptionCallback(
    private val analytics: Analytics,
    private val loginCallback: () -> Unit
) : (Boolean, String?) -> Unit {

    override fun invoke(success: Boolean, message: String?) {
        analytics.sendEvent(
            "subscription",
            if (success) "link existing subscriptions to fenravo account successful" else "link existing subscriptions to fenravo account failed",
            message?.takeIf { !success }
        )
        loginCallback()
    }

}
