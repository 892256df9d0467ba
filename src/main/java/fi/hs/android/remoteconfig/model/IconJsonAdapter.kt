/*
 * Converts Icon values to and from JSON objects with the string fields "inactive" and "active",
 * passing each value through one shared Moshi String adapter. Reading matches names against a
 * prebuilt options table and skips any other name. A JSON null or a missing field throws. Writing
 * emits both fields in a fixed order and rejects a null Icon.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IconJsonAdapter(moshi: Moshi) : JsonAdapter<Icon>() {
  private val options: JsonReader.Options = JsonReader.Options.of("inactive", "active")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "inactive")

  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Icon").append(')') }

  override fun fromJson(reader: JsonReader): Icon {
    var inactive: String? = null
    var active: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of the matched name in options, so 0 is "inactive" and 1 is
      // "active". It returns -1 for any name outside the table.
      when (reader.selectName(options)) {
        0 -> inactive = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("inactive",
            "inactive", reader)
        1 -> active = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "active",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    @Suppress("UNCHECKED_CAST")
    val result: Icon = run {
      // Both fields are required. If both are absent, "inactive" is checked first, so its
      // missingProperty error is the one thrown.
      Icon(
          inactive = inactive ?: throw Util.missingProperty("inactive", "inactive", reader),
          active = active ?: throw Util.missingProperty("active", "active", reader)
      )
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value: Icon?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("inactive")
    stringAdapter.toJson(writer, value.inactive)
    writer.name("active")
    stringAdapter.toJson(writer, value.active)
    writer.endObject()
  }
}
