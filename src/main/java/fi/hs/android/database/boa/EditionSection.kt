/*
 * Holds one edition lane with its items and display data, flattens the items into article and
 * teaser lists, and gives the lane value equality over its constructor properties.
 */
package fi.hs.android.database.boa

import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.Teaser

class EditionSection(
    val laneId: Long,
    val title: String,
    val analyticsMetadata: AnalyticsMetadata,
    val items: List<SectionItem>,
    val color: Int,
    val editorialBoardInfo: EditorialBoardInfo?,
) : EditionPart() {
    /**
     * Built once at construction in item order, so articles[i] and teasers[i] both come from
     * items[i].
     */
    val articles = buildList<Article>(items.size) { items.forEach { add(it.article) } }
    val teasers = buildList<Teaser>(items.size) { items.forEach { add(it.teaser) } }

    /**
     * Compares only the six constructor properties; articles and teasers are left out because they
     * are derived from items.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EditionSection) return false

        if (laneId != other.laneId) return false
        if (title != other.title) return false
        if (analyticsMetadata != other.analyticsMetadata) return false
        if (items != other.items) return false
        if (color != other.color) return false
        if (editorialBoardInfo != other.editorialBoardInfo) return false

        return true
    }

    /**
     * Combines the same six properties as equals, each step multiplying by 31, so equal sections
     * hash alike; a null editorialBoardInfo adds 0.
     */
    override fun hashCode(): Int {
        var result = laneId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + analyticsMetadata.hashCode()
        result = 31 * result + items.hashCode()
        result = 31 * result + color
        result = 31 * result + (editorialBoardInfo?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EditionSection(laneId=$laneId, title=$title, analyticsMetadata=$analyticsMetadata, items=$items, color=$color, editorialBoardInfo=$editorialBoardInfo)"
    }
}
