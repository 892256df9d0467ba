/*
 * Reads and writes SideMenuSection as a JSON object with the keys name, pages and showFirst.
 * fromJson walks the object and stores each recognised key in a local nullable variable, so keys
 * may come in any order. It builds the section only after the object is closed. toJson writes all
 * three keys in a fixed order. Only pages is required: name and showFirst may be absent or null.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class SideMenuSectionJsonAdapter(moshi: Moshi) : JsonAdapter<SideMenuSection>() {
  /**
   * The order of these names sets the indices that selectName returns in fromJson, so it must
   * match the when branches there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "pages", "showFirst")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "pages")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "showFirst")

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SideMenuSection").append(')') }

  public override fun fromJson(reader: JsonReader): SideMenuSection {
    var name: String? = null
    var pages: List<String>? = null
    var showFirst: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        // An explicit JSON null for pages fails at once, while a missing pages key fails later at
        // construction. A repeated key overwrites the value read before it.
        1 -> pages = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pages",
            "pages", reader)
        2 -> showFirst = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SideMenuSection(
        name = name,
        pages = pages ?: throw Util.missingProperty("pages", "pages", reader),
        showFirst = showFirst
    )
  }

  public override fun toJson(writer: JsonWriter, value: SideMenuSection?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("pages")
    listOfStringAdapter.toJson(writer, value.pages)
    writer.name("showFirst")
    nullableIntAdapter.toJson(writer, value.showFirst)
    writer.endObject()
  }
}
