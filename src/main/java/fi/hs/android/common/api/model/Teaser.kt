package fi.hs.android.common.api.model

/**
 * A teaser of an article in a feed, with the links shown under it.
 */
abstract class Teaser : LaneItem(), ArticleBase {
    abstract val category: String?
    abstract val ingress: String?
    abstract val ingressIFrame: IFrame?
    abstract val picture: BoaPicture?
    abstract val isPictureTypeVideo: Boolean?
    abstract val vignette: Vignette?
    abstract val liveArticle: LiveArticle?
    abstract val highlight: Boolean
    abstract val negative: Boolean
    abstract val theme: String?
    abstract val styleType: StyleType
    abstract val target: Target
    abstract val links: List<Teaser>
    abstract val peAnalyticsMetadata: PeAnalyticsMetadata?
}
