package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.Crumb

@JsonClass(generateAdapter = true)
data class CrumbModel(
    override val type: String,
    override val content: String,
    override val href: String? = null,
    override val assetId: String? = null,
    override val marks: List<String> = emptyList(),
) : Crumb

/**
 * The plain text of the crumbs, e.g. for reading a paragraph aloud.
 */
fun List<Crumb>.toCrumbString(): String = joinToString("") { it.content }
