/*
 * Holds a token string and its lifetime in seconds, read from JSON.
 */
package fi.hs.android.common.laneContentService

import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.seconds
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RichieTokenResponse(
    val richieToken: String,
    val tokenDuration: Long,
) {
    /**
     * Computed at construction as now plus tokenDuration, so each new instance starts its own
     * clock.
     */
    val expires = Timestamp.AbsoluteTime.now()+tokenDuration.seconds
}
