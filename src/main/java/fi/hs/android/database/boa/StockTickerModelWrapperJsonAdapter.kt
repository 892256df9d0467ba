/*
 * Maps a JSON object whose only read key is "stockTicker" to a StockTickerModelWrapper. The nested
 * object is read into laneItem through the StockTickerModel adapter from moshi and written back
 * under the same key.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StockTickerModelWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<StockTickerModelWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("stockTicker")

  private val stockTickerModelAdapter: JsonAdapter<StockTickerModel> =
      moshi.adapter(StockTickerModel::class.java, emptySet(), "laneItem")

  override fun toString(): String = buildString(45) {
    append("GeneratedJsonAdapter(").append("StockTickerModelWrapper").append(')')
  }

  override fun fromJson(reader: JsonReader): StockTickerModelWrapper {
    var laneItem: StockTickerModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The error names both the property laneItem and the JSON key stockTicker, since the two
        // differ.
        0 -> laneItem = stockTickerModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("laneItem", "stockTicker", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A wrapper without a "stockTicker" key throws here, after any unknown keys have been skipped.
    return StockTickerModelWrapper(
        laneItem = laneItem ?: throw Util.missingProperty("laneItem", "stockTicker", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: StockTickerModelWrapper?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stockTicker")
    // Only laneItem is written, so unknown keys skipped on reading are dropped on a round trip.
    stockTickerModelAdapter.toJson(writer, value_.laneItem)
    writer.endObject()
  }
}
