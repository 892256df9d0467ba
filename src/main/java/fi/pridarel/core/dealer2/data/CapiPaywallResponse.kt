package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

/** Referenced as a type only; no caller reads its fields. */
@Keep
class CapiPaywallResponse {
    @Keep
    class ErrorAction
}
