package fi.hs.android.database.boa

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.StyleType
import fi.hs.android.common.api.model.Target
import fi.hs.android.common.api.model.Teaser

/**
 * A teaser of a feed, pointing either to an article id or to an url; links are the smaller
 * teasers shown under it.
 */
@JsonClass(generateAdapter = true)
data class TeaserModel(
    override val id: String,
    @Json(name = "articleId") internal val targetArticleId: String? = null,
    internal val url: String? = null,
    override val date: Long = 0L,
    override val mainHeader: String,
    override val storyLogo: String? = null,
    override val showPaywall: Boolean = false,
    override val paidType: String? = null,
    override val sectionTheme: String? = null,
    override val category: String? = null,
    override val ingress: String? = null,
    override val ingressIFrame: IFrameModel? = null,
    override val picture: BoaPictureModel? = null,
    override val isPictureTypeVideo: Boolean? = null,
    override val vignette: VignetteModel? = null,
    override val liveArticle: LiveArticleModel? = null,
    override val highlight: Boolean = false,
    override val negative: Boolean = false,
    override val theme: String? = null,
    internal val style: String? = null,
    override val links: List<TeaserModel> = emptyList(),
    override val peAnalyticsMetadata: PeAnalyticsMetadataModel? = null,
) : Teaser(), LaneItemRaw {
    override val styleType: StyleType = StyleType.getStyleType(style, id)

    /** articleId wins over url; with neither the teaser opens its own id. */
    override val target: Target = when {
        targetArticleId != null -> Target.ArticleId(targetArticleId)
        url != null -> Target.Url(url)
        else -> Target.ArticleId(id)
    }
}
