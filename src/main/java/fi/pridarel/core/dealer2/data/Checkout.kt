/*
 * Holds a checkout's csrf token, optional subscription id, and its action and plan lists.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

@Keep
data class Checkout(val csrf: String,
                    val subscriptionId: String?,
                    val actions: List<Action>,
                    val plans: List<Plan>)
