/*
 * Reads and writes SplitTestRaw as a JSON object with name, randomIndex and variants. fromJson
 * stores each recognised key in a local variable as it walks the object and skips unknown keys. It
 * builds the result after endObject. The list of VariantRaw is read and written by the adapter
 * Moshi supplies for that type. name and randomIndex may be absent or null, while variants is
 * required.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class SplitTestRawJsonAdapter(moshi: Moshi) : JsonAdapter<SplitTestRaw>() {
  /**
   * The index order here must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "randomIndex", "variants")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "randomIndex")

  private val listOfVariantRawAdapter: JsonAdapter<List<VariantRaw>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, VariantRaw::class.java),
      emptySet(), "variants")

  public override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(").append("SplitTestRaw").append(')') }

  public override fun fromJson(reader: JsonReader): SplitTestRaw {
    var name: String? = null
    var randomIndex: Int? = null
    var variants: List<VariantRaw>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        1 -> randomIndex = nullableIntAdapter.fromJson(reader)
        // A JSON null for variants throws at once, and a missing key throws at construction; an
        // empty list is accepted.
        2 -> variants = listOfVariantRawAdapter.fromJson(reader) ?: throw Util.unexpectedNull("variants",
            "variants", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SplitTestRaw(
        name = name,
        randomIndex = randomIndex,
        variants = variants ?: throw Util.missingProperty("variants", "variants", reader)
    )
  }

  /**
   * Writes every key in a fixed order and passes nullable fields to their adapters as they are.
   */
  public override fun toJson(writer: JsonWriter, value: SplitTestRaw?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("randomIndex")
    nullableIntAdapter.toJson(writer, value.randomIndex)
    writer.name("variants")
    listOfVariantRawAdapter.toJson(writer, value.variants)
    writer.endObject()
  }
}
