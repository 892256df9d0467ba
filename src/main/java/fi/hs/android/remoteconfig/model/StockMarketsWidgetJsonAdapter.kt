/*
 * Converts StockMarketsWidget to and from a JSON object whose only known field is pageId. fromJson
 * reads that field into a local while skipping unknown names, and builds the widget only after the
 * object closes. toJson writes pageId through the same String adapter taken from Moshi.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StockMarketsWidgetJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StockMarketsWidget>() {
  /**
   * selectName returns 0 for pageId and -1 for any other name, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pageId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "pageId")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("StockMarketsWidget").append(')') }

  override fun fromJson(reader: JsonReader): StockMarketsWidget {
    var pageId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for pageId fails here at once, rather than counting as absent.
        0 -> pageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageId",
            "pageId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing pageId throws missingProperty, and a repeated pageId keeps the last value read.
    return StockMarketsWidget(
        pageId = pageId ?: throw Util.missingProperty("pageId", "pageId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: StockMarketsWidget?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pageId")
    stringAdapter.toJson(writer, value.pageId)
    writer.endObject()
  }
}
