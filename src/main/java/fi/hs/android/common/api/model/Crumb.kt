package fi.hs.android.common.api.model

/**
 * A run of paragraph text with one type (e.g. "text", "tagLink", "externalLink") and its marks
 * (e.g. "em", "strong").
 */
interface Crumb {
    val type: String
    val content: String
    val href: String?
    val assetId: String?
    val marks: List<String>
}
