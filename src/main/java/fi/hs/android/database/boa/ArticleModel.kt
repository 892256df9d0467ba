/*
 * Holds one article as Moshi reads it from the content backend and serves it through the Article
 * interface. The raw inputs splitBody, _layoutModel and the two lane wrapper lists are constructor
 * parameters, and the class body turns them into body, layoutModel and the lane item lists.
 * Because that happens in initializers, a copy() with new raw values recomputes them. The Json
 * names keep the JSON keys for the raw values and free the interface names for the converted ones.
 */
package fi.hs.android.database.boa

import com.fenravo.android.extensions.toLowerCaseUs
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.ArticleBodyPart
import fi.hs.android.common.api.model.LaneItem

/**
 * An article as the content backend sends it. The body, layout and lanes are converted once, at
 * construction; they are not part of equals.
 */
@JsonClass(generateAdapter = true)
data class ArticleModel(
    override val id: String,
    override val publishDate: Long,
    override val modified: Boolean,
    override val modifiedDate: Long,
    override val analyticsMetadata: AnalyticsMetadataModel,
    override val adMetadata: AdMetadataModel,
    val splitBody: List<ArticleBodyPartRaw> = emptyList(),
    override val externalUrl: String?,
    override val mainHeader: String,
    override val showPaywall: Boolean,
    override val paidType: String?,
    override val ingress: String?,
    override val sectionTitle: String?,
    override val sectionId: Long?,
    override val shareUrl: String?,
    override val mainTag: TagModel?,
    override val tags: List<TagModel>,
    @Json(name = "layoutModel") val _layoutModel: String,
    override val listTitle: String?,
    override val byLine: String?,
    override val mainPicture: BoaPictureModel?,
    override val mainVideo: VideoModel?,
    override val cookingDuration: String?,
    override val portionSize: String?,
    override val calories: String?,
    override val links: List<LinkModel> = emptyList(),
    override val storyLogo: String?,
    override val sectionTheme: String?,
    @Json(name = "topLaneItems") val _topLaneItems: List<LaneItemWrapper> = emptyList(),
    @Json(name = "bottomLaneItems") val _bottomLaneItems: List<LaneItemWrapper> = emptyList(),
    override val liveArticle: LiveArticleModel?,
) : Article {
    /** Parts that cannot be converted are dropped. */
    override val body: List<ArticleBodyPart> = splitBody.mapNotNull { it.bodyPart() }

    /**
     * Read from publishDate on every call rather than stored, so it can never differ from it;
     * modifiedDate plays no part.
     */
    override val date: Long get() = publishDate

    /** The layout whose keys hold the lower-cased layoutModel value; null when none does. */
    override val layoutModel: Article.LayoutModel? = _layoutModel.toLowerCaseUs().let { key ->
        Article.LayoutModel.values().firstOrNull { key in it.keys }
    }

    /**
     * The raw list is empty when the JSON has no topLaneItems key; the converted list is stored in
     * a field and built once per instance.
     */
    override val topLaneItems: List<LaneItem> = _topLaneItems.unwrapToLaneItems()
    /**
     * Same conversion as the top lane, for the bottomLaneItems key.
     */
    override val bottomLaneItems: List<LaneItem> = _bottomLaneItems.unwrapToLaneItems()
}
