/*
 * Holds one article impression that is serialized to JSON through a Moshi-generated adapter, with
 * articleId written under the key "articleID". create builds it from a string id, timing values
 * and personalization metadata.
 */
package fi.hs.android.analytics.personalization

import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import fi.hs.android.common.api.model.PeAnalyticsMetadata

@JsonClass(generateAdapter = true)
data class Impression(
    @Json(name = "articleID") val articleId: Long,
    val deviceTime: Long,
    val type: String,
    val position: Int?,
    val positionInGroup: Int?,
    val click: Boolean,
    val timeOnScreen: Long,
    val hasAccessToArticle: Boolean,
    val personalized: Boolean,
) {
    companion object {
        fun create(
            id: String,
            hasAccess: Boolean,
            deviceTime: Timestamp.AbsoluteTime,
            duration: Duration,
            metadata: PeAnalyticsMetadata,
            click: Boolean
        ): Impression? {
            // Only numeric ids produce an impression: "123" gives articleId 123, while "abc" gives
            // null and nothing is created.
            return id.toLongOrNull()?.let {
                // The device time is stored in its Unix form and the time on screen in
                // milliseconds.
                Impression(
                    articleId = it,
                    deviceTime = deviceTime.toUnix,
                    type = metadata.type,
                    position = metadata.position,
                    positionInGroup = metadata.positionInGroup,
                    click = click,
                    timeOnScreen = duration.toMilliseconds,
                    hasAccessToArticle = hasAccess,
                    personalized = metadata.personalized
                )
            }
        }
    }
}
