package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass

/**
 * The stock markets widget as configured: the id of the link page it opens.
 */
@JsonClass(generateAdapter = true)
data class StockMarketsWidget(
    val pageId: String
)
