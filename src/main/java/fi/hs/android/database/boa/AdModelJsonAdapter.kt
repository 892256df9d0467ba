/*
 * Reads and writes AdModel JSON objects with the keys id, position, target and sizes, handing each
 * value to a Moshi adapter for its type; all four are required and none may be null.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AdModelJsonAdapter(moshi: Moshi) : JsonAdapter<AdModel>() {
  /**
   * selectName returns a key's index in this list, or -1 for any other key, so the order must
   * match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "position", "target", "sizes")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "position")

  private val listOfSizeModelAdapter: JsonAdapter<List<SizeModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SizeModel::class.java), emptySet(), "sizes")

  /**
   * Capacity 29 is the exact length of the built text: 21 + 7 + 1 characters.
   */
  override fun toString(): String = buildString(29) {
    append("GeneratedJsonAdapter(").append("AdModel").append(')')
  }

  override fun fromJson(reader: JsonReader): AdModel {
    var id: Long? = null
    var position: String? = null
    var target: String? = null
    var sizes: List<SizeModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here; a repeated key overwrites the earlier value.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> position = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position", reader)
        2 -> target = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("target", "target", reader)
        3 -> sizes = listOfSizeModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sizes", "sizes", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent keys throw here, after the whole object has been read, e.g. {"id":1} fails on
    // position.
    return AdModel(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        position = position ?: throw Util.missingProperty("position", "position", reader),
        target = target ?: throw Util.missingProperty("target", "target", reader),
        sizes = sizes ?: throw Util.missingProperty("sizes", "sizes", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AdModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are always written in the order id, position, target, sizes.
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("position")
    stringAdapter.toJson(writer, value_.position)
    writer.name("target")
    stringAdapter.toJson(writer, value_.target)
    writer.name("sizes")
    listOfSizeModelAdapter.toJson(writer, value_.sizes)
    writer.endObject()
  }
}
