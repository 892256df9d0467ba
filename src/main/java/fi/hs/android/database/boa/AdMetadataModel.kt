/*
 * Ad and page metadata of a page, read from JSON by Moshi with keys set by @Json or, without it,
 * by the property name itself; it serves as the app's AdMetadata.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.AdMetadata

/**
 * When absent, disableAds comes from ad_disable_ads by String.toBoolean, so "true" or "TRUE" gives
 * true and "yes" or "1" gives false.
 */
@JsonClass(generateAdapter = true)
data class AdMetadataModel(
    @Json(name = "ad_site_name") override val site: String,
    @Json(name = "ad_page_category") val pageCategory: String,
    @Json(name = "page_fullcategory") override val pageFullCategory: String?,
    @Json(name = "ad_page_subcategory") override val pageSubCategory: String?,
    @Json(name = "ad_tags") override val tags: List<String>,
    val ad_disable_ads: String,
    override val disableAds: Boolean = ad_disable_ads.toBoolean(),
    val ad_context: String?,
    val ad_wallpaper_allowed: String,
    @Json(name = "page_type") val pageType: String,
    val page_id: Long?,
    @Json(name = "page_title") val pageTitle: String,
    val page_content_length: Int?,
    @Json(name = "page_author") val pageAuthor: String?,
    val page_variant: String?,
    val page_has_video: String,
    @Json(name = "leikiKeywords") override val leiki: LeikiModel?,
) : AdMetadata
