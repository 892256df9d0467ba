/*
 * Reads and writes EditionRaw as a JSON object with two required fields, info and sections. Each
 * is decoded by a delegate adapter obtained from Moshi, and sections go through a parameterized
 * List of EditionPartRaw. Unknown names are skipped. A null or missing required field stops
 * parsing with an exception.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Adapter for Boa API edition JSON.
 */
class EditionRawJsonAdapter(moshi: Moshi) : JsonAdapter<EditionRaw>() {
  private val options: JsonReader.Options = JsonReader.Options.of("info",
      "sections")

  private val editionDataModelAdapter: JsonAdapter<EditionDataModel> =
      moshi.adapter(EditionDataModel::class.java, emptySet(), "info")

  private val listOfEditionPartRawAdapter: JsonAdapter<List<EditionPartRaw>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EditionPartRaw::class.java),
          emptySet(), "sections")

  /**
   * 32 is the exact result length: 21 for the prefix, 10 for the class name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(32) {
    append("GeneratedJsonAdapter(").append("EditionRaw").append(')')
  }

  override fun fromJson(reader: JsonReader): EditionRaw {
    reader.beginObject()
    var info: EditionDataModel? = null
    var sections: List<EditionPartRaw>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null fails here, while an absent key fails only after endObject, through
          // missingProperty.
          info = editionDataModelAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("info", "info", reader)
        }
        1 -> {
          // Entries with any type string are accepted here, because unsupported ones are filtered
          // out later in edition().
          sections = listOfEditionPartRawAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("sections", "sections", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EditionRaw(
        info = info ?: throw Util.missingProperty("info", "info", reader),
        sections = sections ?: throw Util.missingProperty("sections", "sections", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: EditionRaw?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both fields are written unconditionally, since neither can be null in EditionRaw.
    writer.beginObject()
    writer.name("info")
    editionDataModelAdapter.toJson(writer, value.info)
    writer.name("sections")
    listOfEditionPartRawAdapter.toJson(writer, value.sections)
    writer.endObject()
  }
}
