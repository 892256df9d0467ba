/*
 * Reads and writes ArchiveAvailabilityRaw as a JSON object whose only known key, years, holds a
 * list handled by a delegate list adapter; any other key is skipped.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ArchiveAvailabilityRawJsonAdapter(moshi: Moshi) :
  JsonAdapter<ArchiveAvailabilityRaw>() {

  private val options: JsonReader.Options = JsonReader.Options.of("years")

  /**
   * Built from a parameterized List type so that Moshi resolves the element adapter for
   * ArchiveAvailabilityRawYear.
   */
  private val listOfArchiveAvailabilityRawYearAdapter:
      JsonAdapter<List<ArchiveAvailabilityRawYear>> =
      moshi.adapter(
          Types.newParameterizedType(List::class.java, ArchiveAvailabilityRawYear::class.java),
          emptySet(), "years")

  override fun toString(): String = buildString(44) {
    append("GeneratedJsonAdapter(").append("ArchiveAvailabilityRaw").append(')')
  }

  @Suppress("DEPRECATION", "LocalVariableName")
  override fun fromJson(reader: JsonReader): ArchiveAvailabilityRaw {
    reader.beginObject()
    var years: List<ArchiveAvailabilityRawYear>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for years throws instead of being stored.
          years = listOfArchiveAvailabilityRawYearAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("years", "years", reader)
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Runs after the object is closed; an object with no years key throws missingProperty.
    return ArchiveAvailabilityRaw(
        years = years ?: throw Util.missingProperty("years", "years", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ArchiveAvailabilityRaw?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("years")
    listOfArchiveAvailabilityRawYearAdapter.toJson(writer, value_.years)
    writer.endObject()
  }
}
