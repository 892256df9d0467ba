/*
 * Request body for track, finish and hide; position and seriesId default to null.
 */
package fi.pridarel.core.history

import androidx.annotation.Keep

@Keep
data class HistoryItemBody(val consumerService: String, val position: Int? = null, val seriesId: Int? = null)
