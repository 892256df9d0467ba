/*
 * Paywall button whose action is null when Gson meets a missing or unknown value.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

@Keep
data class CapiPaywallButton(
        val label: String,
        val action: ActionType?
)
