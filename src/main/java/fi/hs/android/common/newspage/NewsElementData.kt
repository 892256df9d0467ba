package fi.hs.android.common.newspage

import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.model.IFrame
import fi.hs.android.common.api.model.LaneItem
import fi.hs.android.common.api.model.LiveArticle
import fi.hs.android.common.api.model.Teaser

/**
 * The data of one row of a news page: the lane item it shows and how it is shown. The live
 * article and the ingress iframe come from the item when it is a teaser.
 */
abstract class NewsElementData {
    abstract val laneItem: LaneItem
    abstract val articleSource: ArticleSource.Builder
    abstract val highlight: Boolean
    abstract val negative: Boolean?

    val liveArticle: LiveArticle?
        get() = (laneItem as? Teaser)?.liveArticle

    val showLiveArticle: Boolean
        get() = liveArticle != null

    val ingressIFrame: IFrame?
        get() = (laneItem as? Teaser)?.ingressIFrame
}
