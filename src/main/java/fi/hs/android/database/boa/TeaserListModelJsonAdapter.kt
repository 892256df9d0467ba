/*
 * Reads and writes a TeaserListModel as a JSON object with the required keys "title", "url" and
 * "count" and the optional, nullable keys "listTemplate" and "sectionTheme". The raw
 * "listTemplate" string goes into template, from which the model's class body derives
 * listTemplate; only template is written back. One nullable string adapter serves both optional
 * strings.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TeaserListModelJsonAdapter(moshi: Moshi) : JsonAdapter<TeaserListModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "url", "count", "listTemplate", "sectionTheme")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "title")

  /**
   * count has no default and must be present and non-null.
   */
  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.java, emptySet(), "count")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "template")

  @Volatile
  private var constructorRef: Constructor<TeaserListModel>? = null

  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("TeaserListModel").append(')')
  }

  override fun fromJson(reader: JsonReader): TeaserListModel {
    var mask0 = -1
    var title: String? = null
    var url: String? = null
    // Boxed so that a missing count can be detected after the loop.
    var count: Int? = null
    var template: String? = null
    var sectionTheme: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
        1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        2 -> count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
        // Index 3 is the JSON name "listTemplate", which feeds the template parameter. Its
        // position 3 also gives its mask bit.
        3 -> {
          template = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 3).inv()
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          // sectionTheme is parameter 4, hence bit 0x10.
          sectionTheme = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 4).inv()
          mask0 = mask0 and 0x10.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Parameters 3 and 4 have defaults, so reading both clears 0x8 and 0x10 and yields 0xffffffe7.
    // An object with only title, url and count leaves mask0 at -1 and takes the reflective path.
    if (mask0 == 0xffffffe7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TeaserListModel(
          title = title ?: throw Util.missingProperty("title", "title", reader),
          url = url ?: throw Util.missingProperty("url", "url", reader),
          count = count ?: throw Util.missingProperty("count", "count", reader),
          template = template,
          sectionTheme = sectionTheme
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TeaserListModel> = this.constructorRef ?: TeaserListModel::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the constructor's parameter order, then the mask and a null marker.
      // Reflection unboxes the boxed count for the int parameter.
      return localConstructor.newInstance(
          title ?: throw Util.missingProperty("title", "title", reader),
          url ?: throw Util.missingProperty("url", "url", reader),
          count ?: throw Util.missingProperty("count", "count", reader),
          template,
          sectionTheme,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TeaserListModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    // The raw template is written under "listTemplate", the same key fromJson reads, so it
    // survives a round trip.
    writer.name("listTemplate")
    nullableStringAdapter.toJson(writer, value_.template)
    writer.name("sectionTheme")
    nullableStringAdapter.toJson(writer, value_.sectionTheme)
    writer.endObject()
  }
}
