/*
 * Holds a raw issue together with a numeric accessed value.
 */
package fi.hs.android.issues

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.RawIssue

@JsonClass(generateAdapter = true)
data class LoadedData(
    val issue: RawIssue,
    val accessed: Long,
)
