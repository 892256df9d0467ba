/*
 * Holds a success flag, a list of checkouts, and nullable errors and reason.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

@Keep
data class PaywallsResponse(
    val success: Boolean,
    val checkouts: List<Checkout>,
    val errors: List<Error>?,
    val reason: Reason?,
)
