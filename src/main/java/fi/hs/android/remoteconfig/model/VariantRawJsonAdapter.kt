/*
 * Reads and writes VariantRaw as a JSON object with name and share fields. fromJson collects each
 * field into a nullable local while skipping unknown names, then requires both once the object
 * ends. toJson writes both fields, name first and then share.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VariantRawJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VariantRaw>() {
  /**
   * selectName returns 0 for name, 1 for share and -1 for any other name, matching the when
   * branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "share")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "share")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("VariantRaw").append(')') }

  override fun fromJson(reader: JsonReader): VariantRaw {
    var name: String? = null
    var share: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        // A share that decodes to null throws unexpectedNull instead of being treated as missing.
        1 -> share = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("share", "share",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field absent from the JSON throws missingProperty, so for {"name":"a"} the error names
    // share.
    return VariantRaw(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        share = share ?: throw Util.missingProperty("share", "share", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: VariantRaw?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("share")
    intAdapter.toJson(writer, value.share)
    writer.endObject()
  }
}
