/*
 * Declares one wrapper per lane item type; each holds its item under the JSON key named in its
 * Json annotation, and that item is non-null.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A wrapper missing its key fails to parse rather than yielding a null laneItem.
 */
@JsonClass(generateAdapter = true)
data class TeaserModelWrapper(@Json(name = "teaser") override val laneItem: TeaserModel) : LaneItemWrapper

@JsonClass(generateAdapter = true)
data class AdModelWrapper(@Json(name = "ad") override val laneItem: AdModel) : LaneItemWrapper

@JsonClass(generateAdapter = true)
data class SuggestedTagsModelWrapper(@Json(name = "suggestedTags") override val laneItem: SuggestedTagsModel) : LaneItemWrapper

@JsonClass(generateAdapter = true)
data class TeaserListModelWrapper(@Json(name = "teaserList") override val laneItem: TeaserListModel) : LaneItemWrapper

@JsonClass(generateAdapter = true)
data class StockTickerModelWrapper(@Json(name = "stockTicker") override val laneItem: StockTickerModel) : LaneItemWrapper
