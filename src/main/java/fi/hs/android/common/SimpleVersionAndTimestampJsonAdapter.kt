/*
 * Reads and writes SimpleVersionAndTimestamp as a JSON object with version and timestamp longs,
 * using one shared Long adapter for both fields. Reading matches names against a prebuilt options
 * list and requires both fields to be present and non-null.
 */
package fi.hs.android.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SimpleVersionAndTimestampJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SimpleVersionAndTimestamp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("version", "timestamp")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "version")

  override fun toString(): String = "GeneratedJsonAdapter(SimpleVersionAndTimestamp)"

  override fun fromJson(reader: JsonReader): SimpleVersionAndTimestamp {
    var version: Long? = null
    var timestamp: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index in options, or -1 for other names; a repeated key overwrites
      // the earlier value.
      when (reader.selectName(options)) {
        0 -> version = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        1 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checked only after the whole object is read, so a missing field fails at the object's end.
    return SimpleVersionAndTimestamp(
        version = version ?: throw Util.missingProperty("version", "version", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SimpleVersionAndTimestamp?) {
    // Null is rejected; wrap with nullSafe to write null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    longAdapter.toJson(writer, value_.version)
    writer.name("timestamp")
    longAdapter.toJson(writer, value_.timestamp)
    writer.endObject()
  }
}
