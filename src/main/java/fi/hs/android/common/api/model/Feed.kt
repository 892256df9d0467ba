/*
 * Paged feed of lane items whose count is the number of items.
 */
package fi.hs.android.common.api.model

interface Feed : SectionThemeHolder, PagedContent {
    val items: List<LaneItem>
    override val count: Int get() = items.size
    val adMetadata: AdMetadata?
    val analyticsMetadata: AnalyticsMetadata?

    companion object {
        // Wraps the list in an anonymous feed whose metadata, theme and next value all start as
        // null.
        fun ofItems(items: List<LaneItem>): Feed = object : Feed {
            override var adMetadata: AdMetadata? = null
            override var analyticsMetadata: AnalyticsMetadata? = null
            override var sectionTheme: String? = null
            override var next: Int? = null
            override val items: List<LaneItem> = items
        }
    }

}
