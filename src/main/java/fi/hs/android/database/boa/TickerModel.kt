package fi.hs.android.database.boa

import com.fenravo.android.throwIfDebug
import fi.hs.android.common.api.model.Target
import fi.hs.android.common.api.model.Ticker
import com.squareup.moshi.JsonClass

/**
 * Model class for a ticker item, pointing either to an article id or to an url
 */
@JsonClass(generateAdapter = true)
data class TickerModel(
    internal val articleId: String?,
    internal val url: String?,
    override val mainHeader: String,
    override val storyLogo: String?,
    override val theme: String,
) : Ticker(), LaneItemRaw {

    /**
     * articleId takes precedence when both are present; with neither, throwIfDebug gets the
     * message and a fallback Url built from an empty string.
     */
    override val target: Target = when {
        articleId != null -> Target.ArticleId(articleId)
        url != null -> Target.Url(url)
        else -> throwIfDebug(
            "Ticker must have either articleId or url",
        ) { Target.Url("") }
    }
}
