package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

/** Referenced as a type only; no caller reads its fields. */
@Keep
class PaywallResponse
