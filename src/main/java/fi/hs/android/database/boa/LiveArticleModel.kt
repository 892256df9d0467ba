/*
 * Describes whether an article is live and its optional live title, with isLive defaulting to
 * false.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

import fi.hs.android.common.api.model.LiveArticle

@JsonClass(generateAdapter = true)
data class LiveArticleModel(
    override val isLive: Boolean = false,
    override val liveTitle: String?
) : LiveArticle
