/*
 * Page analytics metadata read from JSON by Moshi and exposed as AnalyticsMetadata; keys follow
 * the property names except pageID, themetags, nodeID and tagID.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.AnalyticsMetadata

/**
 * pageType and pageTitle are non-null with no default, so they must be present; every property
 * defaulting to null may be left out of the JSON.
 */
@JsonClass(generateAdapter = true)
data class AnalyticsMetadataModel(
    override val pageType: String,
    override val pageTitle: String,
    override val category: String?,
    override val fullCategory: String?,
    override val pageVariant: String? = null,
    @Json(name = "pageID") override val pageId: Long? = null,
    override val publishedDate: Long? = null,
    @Json(name = "themetags") override val themeTags: String? = null,
    override val contentLength: Int? = null,
    override val author: String? = null,
    override val paywallStatus: String? = null,
    override val fullUrl: String? = null,
    override val audienceProjectSectionIdAndroid: String? = null,
    @Json(name = "nodeID") override val nodeId: Long? = null,
    @Json(name = "tagID") override val tagId: Long? = null,
) : AnalyticsMetadata
