/*
 * Holds one checkout offer from a paywall response: display and raw price, product and plan ids,
 * required plans, actions and billing intervals, plus an optional error section. When the object
 * is built in Kotlin without them, the error fields default to null and code defaults to -1.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

@Keep
data class CapiPaywallCheckoutData(
        val name: String,
        val price: String,
        val price_suffix: String,
        val price_raw: Int,
        val variant: String,
        val addressRequired: Boolean,
        val csrf: String?,
        val productId: String,
        val planId: String,
        val requiredPlans: List<Plan>,
        val status: String?,
        val active: Boolean,
        val trialAvailable: Boolean,
        val type: String?,
        val actions: List<CheckoutDataAction>,
        val intervals: List<CheckoutDataInterval>,

        val errorType: DealerErrorType? = null,

        val error: String? = null,
        val message: String? = null,
        val action: CapiPaywallResponse.ErrorAction? = null,
        val code: Int = -1
)
