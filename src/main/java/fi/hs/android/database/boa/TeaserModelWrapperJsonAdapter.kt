/*
 * Reads and writes a TeaserModelWrapper as a JSON object whose one key, "teaser", holds the
 * TeaserModel the wrapper keeps as laneItem. Decoding matches each name against a one-entry option
 * table, hands the value to the TeaserModel adapter from Moshi, and skips every other name. It
 * fails if the key is absent or null. Encoding writes that same single key back.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TeaserModelWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<TeaserModelWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("teaser")

  private val teaserModelAdapter: JsonAdapter<TeaserModel> =
      moshi.adapter(TeaserModel::class.java, emptySet(), "laneItem")

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("TeaserModelWrapper").append(')')
  }

  override fun fromJson(reader: JsonReader): TeaserModelWrapper {
    var laneItem: TeaserModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Index 0 is "teaser", the only option. A JSON null throws here, and a repeated key
        // overwrites the earlier value, so the last one wins.
        0 -> laneItem = teaserModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("laneItem", "teaser", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // laneItem is still null here only when "teaser" never appeared, for example in {} or
    // {"other":1}.
    return TeaserModelWrapper(
        laneItem = laneItem ?: throw Util.missingProperty("laneItem", "teaser", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: TeaserModelWrapper?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("teaser")
    teaserModelAdapter.toJson(writer, value_.laneItem)
    writer.endObject()
  }
}
