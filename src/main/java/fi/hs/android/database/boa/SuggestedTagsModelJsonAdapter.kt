/*
 * Converts a SuggestedTagsModel to and from a JSON object with the required string keys "title"
 * and "url", both handled by one string adapter. The model's count is fixed at 0 in its class
 * body, so it is neither read nor written.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SuggestedTagsModelJsonAdapter(moshi: Moshi) : JsonAdapter<SuggestedTagsModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "url")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "title")

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("SuggestedTagsModel").append(')')
  }

  override fun fromJson(reader: JsonReader): SuggestedTagsModel {
    var title: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, since each branch simply reassigns its
        // variable.
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
        1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Neither field has a default, so no mask is kept and the plain constructor is the only path.
    // A missing key throws here, after the whole object has been consumed, while a JSON null
    // already throws inside the loop.
    return SuggestedTagsModel(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        url = url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SuggestedTagsModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
