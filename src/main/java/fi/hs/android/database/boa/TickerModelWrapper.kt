package fi.hs.android.database.boa

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Container class to handle the ticker data structure
 * ```
 *         {
 *           "ticker": {
 *             "articleId": "the_article_id",
 *             "mainHeader": "the_article_title",
 *             "storyLogo": "516",
 *             "theme": "light"
 *           }
 *         }
 * ```
 * */
@JsonClass(generateAdapter = true)
internal data class TickerModelWrapper(@Json(name = "ticker") override val laneItem: TickerModel) : LaneItemWrapper
