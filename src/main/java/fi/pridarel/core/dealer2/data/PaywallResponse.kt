/*
 * Holds one paywall reply: success, status, offered plans and actions, plus nullable error details
 * and a card resubmit action.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

@Keep
data class PaywallResponse(
    val success: Boolean,
    val status: String,
    val csrf: String?,
    val subscriptionId: String?,
    val actions: List<Action>,
    val plans: List<Plan>,
    val message: String?,
    val errorType: DealerErrorType?,
    val errors: List<Error>?,
    val reason: Reason?,
    val action: ResubmitCardAction?,
) {
    companion object
}
