package fi.hs.android.common.api.model

/**
 * Ad targeting data of an article or a feed.
 */
interface AdMetadata {
    val site: String
    val tags: List<String>
    val pageFullCategory: String?
    val pageSubCategory: String?
    val disableAds: Boolean
    val leiki: Leiki?
}
