package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.Comments

/**
 * The comment count of an article and the url of its comments page.
 */
@JsonClass(generateAdapter = true)
data class CommentsModel(
    override val totalComments: Int = 0,
    override val widgetUrl: String = "",
    override val isVisible: Boolean = false,
) : Comments
