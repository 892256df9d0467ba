/*
 * Reads the stock markets widget JSON from the remote config and resolves its page id against the
 * configured pages.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

/**
 * The stock markets widget as configured: the id of the link page it opens.
 */
@JsonClass(generateAdapter = true)
data class StockMarketsWidget(
    val pageId: String
)

private val type: Class<StockMarketsWidget>
  get() = StockMarketsWidget::class.java

internal fun Parser.stockMarketsWidget(configPages: RemoteConfig.Pages): RemoteConfig.StockMarketsWidget {
  val stockMarketsWidgetRaw = parseJson<StockMarketsWidget>(Key.STOCK_MARKETS_WIDGET, type)
  return object : RemoteConfig.StockMarketsWidget {
    // Looked up on each read, not stored at parse time; null when the config had no widget JSON.
    override val page: RemoteConfig.Page.Link?
      get() = stockMarketsWidgetRaw?.let { raw -> configPages.linkPage(raw.pageId) }
  }
}
