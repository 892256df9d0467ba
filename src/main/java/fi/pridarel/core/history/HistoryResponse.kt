package fi.pridarel.core.history

import androidx.annotation.Keep

/** Referenced as a type only; no caller reads its fields. */
@Keep
class HistoryResponse
