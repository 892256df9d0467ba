/*
 * Converts a StockInstrumentModel to and from a JSON object with the string keys "symbol" and
 * "name". Reading accepts the keys in any order, keeps the last value of a repeated key and builds
 * the model after the object closes. Writing emits both keys in a fixed order.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StockInstrumentModelJsonAdapter(moshi: Moshi) : JsonAdapter<StockInstrumentModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("symbol", "name")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "symbol")

  override fun toString(): String = buildString(42) {
    append("GeneratedJsonAdapter(").append("StockInstrumentModel").append(')')
  }

  override fun fromJson(reader: JsonReader): StockInstrumentModel {
    var symbol: String? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's position in options, so each branch number must follow the
      // order of the names given to JsonReader.Options.of.
      when (reader.selectName(options)) {
        0 -> symbol = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("symbol", "symbol", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name unread, so skipName must run before skipValue
          // drops the value that follows it.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StockInstrumentModel(
        symbol = symbol ?: throw Util.missingProperty("symbol", "symbol", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: StockInstrumentModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("symbol")
    stringAdapter.toJson(writer, value_.symbol)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
