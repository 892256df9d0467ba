/*
 * Reads and writes SizeImpl as a JSON object holding two integers, width and height. One primitive
 * int adapter serves both fields. fromJson accepts the keys in any order and skips unknown ones.
 * Construction fails if either dimension is missing or null.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SizeImplJsonAdapter(moshi: Moshi) : JsonAdapter<SizeImpl>() {
  private val options: JsonReader.Options = JsonReader.Options.of("width", "height")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "width")

  public override fun toString(): String = buildString(30) { append("GeneratedJsonAdapter(").append("SizeImpl").append(')') }

  public override fun fromJson(reader: JsonReader): SizeImpl {
    // These stay null until their key is read, so building SizeImpl can report a missing key
    // instead of defaulting to zero.
    var width: Int? = null
    var height: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
            reader)
        1 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SizeImpl(
        width = width ?: throw Util.missingProperty("width", "width", reader),
        height = height ?: throw Util.missingProperty("height", "height", reader)
    )
  }

  /**
   * Both keys are always written, width first, because SizeImpl holds both as non-null values.
   */
  public override fun toJson(writer: JsonWriter, value: SizeImpl?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("width")
    intAdapter.toJson(writer, value.width)
    writer.name("height")
    intAdapter.toJson(writer, value.height)
    writer.endObject()
  }
}
