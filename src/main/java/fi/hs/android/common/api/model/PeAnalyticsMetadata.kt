package fi.hs.android.common.api.model

import java.io.Serializable

/**
 * Serializable, so implementations must keep every field serializable.
 */
interface PeAnalyticsMetadata : Serializable {
    val type: String
    val position: Int?
    /**
     * Position of article in a lane group, e.g. position in a Teaser list in a Teaser group
     */
    val positionInGroup: Int?
    val personalized: Boolean
}
