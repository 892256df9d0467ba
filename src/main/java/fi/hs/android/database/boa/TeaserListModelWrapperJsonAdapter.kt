/*
 * Unwraps the object under the JSON key "teaserList" into the laneItem of a
 * TeaserListModelWrapper, using the TeaserListModel adapter from moshi. Writing wraps it again
 * under that key; other keys are skipped on reading.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TeaserListModelWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<TeaserListModelWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("teaserList")

  private val teaserListModelAdapter: JsonAdapter<TeaserListModel> =
      moshi.adapter(TeaserListModel::class.java, emptySet(), "laneItem")

  override fun toString(): String = buildString(44) {
    append("GeneratedJsonAdapter(").append("TeaserListModelWrapper").append(')')
  }

  override fun fromJson(reader: JsonReader): TeaserListModelWrapper {
    var laneItem: TeaserListModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null under "teaserList" throws here, naming laneItem and teaserList.
        0 -> laneItem = teaserListModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("laneItem", "teaserList", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // laneItem has no default, so the direct constructor is the only path and an absent key
    // throws.
    return TeaserListModelWrapper(
        laneItem = laneItem ?: throw Util.missingProperty("laneItem", "teaserList", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: TeaserListModelWrapper?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("teaserList")
    teaserListModelAdapter.toJson(writer, value_.laneItem)
    writer.endObject()
  }
}
