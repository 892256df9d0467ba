/*
 * Unwraps the object under the JSON key "suggestedTags" into the laneItem of a
 * SuggestedTagsModelWrapper, using the SuggestedTagsModel adapter from moshi and skipping all
 * other keys. Writing puts the wrapper back as an object holding only that key.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SuggestedTagsModelWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<SuggestedTagsModelWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("suggestedTags")

  private val suggestedTagsModelAdapter: JsonAdapter<SuggestedTagsModel> =
      moshi.adapter(SuggestedTagsModel::class.java, emptySet(), "laneItem")

  override fun toString(): String = buildString(47) {
    append("GeneratedJsonAdapter(").append("SuggestedTagsModelWrapper").append(')')
  }

  override fun fromJson(reader: JsonReader): SuggestedTagsModelWrapper {
    var laneItem: SuggestedTagsModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null under "suggestedTags" throws at once instead of waiting for the missing-key
        // check after the loop.
        0 -> laneItem = suggestedTagsModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("laneItem", "suggestedTags", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // laneItem has no default, so the direct constructor is always used once the key was found.
    return SuggestedTagsModelWrapper(
        laneItem = laneItem ?: throw Util.missingProperty("laneItem", "suggestedTags", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SuggestedTagsModelWrapper?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("suggestedTags")
    suggestedTagsModelAdapter.toJson(writer, value_.laneItem)
    writer.endObject()
  }
}
