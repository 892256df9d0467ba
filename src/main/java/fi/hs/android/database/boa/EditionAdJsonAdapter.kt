/*
 * Reads and writes EditionAd, whose one property, position, is required and has no default, so no
 * mask or reflective constructor is needed. Unknown keys are skipped.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EditionAdJsonAdapter(moshi: Moshi) : JsonAdapter<EditionAd>() {
  private val options: JsonReader.Options = JsonReader.Options.of("position")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "position")

  /**
   * 31 = 21 + 9 for EditionAd + 1.
   */
  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("EditionAd").append(')')
  }

  override fun fromJson(reader: JsonReader): EditionAd {
    var position: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // JSON null throws here; a missing key throws missingProperty after endObject.
        0 -> position = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EditionAd(
        position = position ?: throw Util.missingProperty("position", "position", reader)
    )
  }

  /**
   * Writes position only; slotName is derived from it and is not written.
   */
  override fun toJson(writer: JsonWriter, value_: EditionAd?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("position")
    stringAdapter.toJson(writer, value_.position)
    writer.endObject()
  }
}
