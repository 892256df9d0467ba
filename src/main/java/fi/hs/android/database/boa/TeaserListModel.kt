package fi.hs.android.database.boa

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.TeaserList

/**
 * A list lane: its title, the feed url of its teasers and how many to show.
 */
@JsonClass(generateAdapter = true)
data class TeaserListModel(
    override val title: String,
    override val url: String,
    override val count: Int,
    @Json(name = "listTemplate") internal val template: String? = null,
    override val sectionTheme: String? = null,
) : TeaserList(), LaneItemRaw {
    override val listTemplate: ListTemplate = ListTemplate.of(template)
}
