package fi.hs.android.common.api.model

/**
 * Analytics data of an article, a feed or a section view.
 */
interface AnalyticsMetadata {
    val pageType: String?
    val pageTitle: String?
    val category: String?
    val fullCategory: String?
    val pageVariant: String?
    val pageId: Long?
    val publishedDate: Long?
    val themeTags: String?
    val contentLength: Int?
    val author: String?
    val paywallStatus: String?
    val fullUrl: String?
    val audienceProjectSectionIdAndroid: String?
    val nodeId: Long?
    val tagId: Long?

    /**
     * Section path, e.g. "Talous/Pörssi" gives ["Talous", "Pörssi"]; blank parts are dropped.
     */
    val sectionHierarchy: List<String>
        get() = fullCategory?.split("/")?.filter { it.isNotBlank() }.orEmpty()
}
