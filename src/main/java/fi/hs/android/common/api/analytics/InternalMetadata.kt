/*
 * Builds analytics metadata from a section name and section path alone, for screens with no
 * backend metadata; every backend-only field is null, so analytics gets just the category data.
 */
package fi.hs.android.common.api.analytics

import fi.hs.android.common.api.model.AnalyticsMetadata

/**
 * Analytics metadata of an app screen that has no backend metadata: only its section and section
 * path.
 */
internal data class InternalMetadata(
    val section: String,
    override val sectionHierarchy: List<String>,
) : AnalyticsMetadata {
    override val pageType: String? get() = null
    override val pageTitle: String? get() = null
    /**
     * The category is the section itself, independent of the hierarchy.
     */
    override val category: String get() = section
    /**
     * Reverses the interface's default split: ["Talous", "Pörssi"] gives "Talous/Pörssi"; unlike
     * the split, blank parts are kept.
     */
    override val fullCategory: String get() = sectionHierarchy.joinToString("/")
    override val pageVariant: String? get() = null
    override val pageId: Long? get() = null
    override val publishedDate: Long? get() = null
    override val themeTags: String? get() = null
    override val contentLength: Int? get() = null
    override val author: String? get() = null
    override val paywallStatus: String? get() = null
    override val fullUrl: String? get() = null
    override val audienceProjectSectionIdAndroid: String? get() = null
    override val nodeId: Long? get() = null
    override val tagId: Long? get() = null
}
