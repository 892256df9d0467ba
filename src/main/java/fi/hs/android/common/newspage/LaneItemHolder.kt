/*
 * Exposes teaser fields of a lane item through default getters, each of which is null when
 * laneItem is not a Teaser. The show flags build on those getters, so for any other item type
 * showVignette and showPicture are false.
 */
package fi.hs.android.common.newspage

import com.fenravo.android.extensions.isTrue
import com.fenravo.android.isNotNull
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.api.model.IFrame
import fi.hs.android.common.api.model.LaneItem
import fi.hs.android.common.api.model.LiveArticle
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.common.api.model.Vignette

interface LaneItemHolder {
    val laneItem: LaneItem
    val liveArticle: LiveArticle?
        get() = teaserProperty { it.liveArticle }

    val picture: BoaPicture?
        get() = teaserProperty { it.picture }

    val vignette: Vignette?
        get() = teaserProperty { it.vignette }

    val ingress: String?
        get() = teaserProperty { it.ingress }

    val ingressIFrame: IFrame?
        get() = teaserProperty { it.ingressIFrame }

    val mainHeader: String?
        get() = teaserProperty { it.mainHeader }

    /**
     * A missing or blank vignette title counts as no vignette.
     */
    val showVignette: Boolean
        get() = !vignette?.title.isNullOrBlank()

    val showLiveArticle: Boolean
        get() = liveArticle?.isLive.isTrue()

    val showPicture: Boolean
        get() = picture.isNotNull()

    fun isPictureTypeVideo(): Boolean = teaserProperty { it.isPictureTypeVideo }.isTrue()

    // Reads a value from the lane item only when it is a teaser
    private fun <T> teaserProperty(property: (Teaser) -> T): T? =
        (laneItem as? Teaser)?.let(property)
}
