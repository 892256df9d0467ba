/*
 * Reads and writes FacsimileModel JSON objects with one shared String adapter. Both keys are
 * required and must not be null. A JSON null fails at once through unexpectedNull. A missing key
 * fails only after the whole object has been read, through missingProperty.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class FacsimileModelJsonAdapter(moshi: Moshi) : JsonAdapter<FacsimileModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("guid", "product")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "guid")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("FacsimileModel").append(')')
    }

  public override fun fromJson(reader: JsonReader): FacsimileModel {
    var guid: String? = null
    var product: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys give -1 and are skipped with their values.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // If guid appears twice, the later value replaces the earlier one.
          guid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("guid", "guid", reader)
        }
        1 -> {
          product = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("product",
              "product", reader)
        }
      }
    }
    reader.endObject()
    // Either key still null here means it never appeared, since a null value would already have
    // thrown.
    return FacsimileModel(
        guid = guid ?: throw Util.missingProperty("guid", "guid", reader),
        product = product ?: throw Util.missingProperty("product", "product", reader),
    )
  }

  /**
   * Rejects a null value, then writes guid and product in that fixed order.
   */
  public override fun toJson(writer: JsonWriter, value_: FacsimileModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("guid")
    stringAdapter.toJson(writer, value_.guid)
    writer.name("product")
    stringAdapter.toJson(writer, value_.product)
    writer.endObject()
  }
}
