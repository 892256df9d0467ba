/*
 * Converts EditionCoverModelWrapper to and from a JSON object whose only known key, editionCover,
 * holds an EditionCoverModel. The nested object is handled by the EditionCoverModel adapter
 * obtained from the Moshi given to the constructor. Other keys are skipped when reading.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EditionCoverModelWrapperJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EditionCoverModelWrapper>() {
  @JvmField val options: JsonReader.Options = JsonReader.Options.of("editionCover")
  @JvmField val editionCoverModelAdapter: JsonAdapter<EditionCoverModel> =
      moshi.adapter<EditionCoverModel>(EditionCoverModel::class.java, emptySet(), "laneItem")

  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("EditionCoverModelWrapper").append(')') }

  public override fun fromJson(reader: JsonReader): EditionCoverModelWrapper {
    var laneItem: EditionCoverModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            laneItem = editionCoverModelAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("laneItem", "editionCover", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object without editionCover, such as {}, fails here, while an explicit null value already
    // failed at unexpectedNull during the loop.
    return EditionCoverModelWrapper(
        laneItem = laneItem ?: throw Util.missingProperty("laneItem", "editionCover", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: EditionCoverModelWrapper?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("editionCover")
    editionCoverModelAdapter.toJson(writer, value_.laneItem)
    writer.endObject()
  }
}
