/*
 * Reads and writes CrumbModel. type and content are required, and href, assetId and marks have
 * defaults tracked in mask0. fromJson takes the direct constructor only when all three defaulted
 * keys were read; otherwise it uses the reflective defaults constructor, which is cached after the
 * first lookup. toJson writes all five keys in options order.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CrumbModelJsonAdapter(moshi: Moshi) : JsonAdapter<CrumbModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "content", "href", "assetId", "marks")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "type")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "href")

  /**
   * Built for List<String> with a parameterized type, so the element type is known to Moshi at
   * runtime.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "marks")

  @Volatile
  private var constructorRef: Constructor<CrumbModel>? = null

  /**
   * 32 = 21 for GeneratedJsonAdapter( + 10 for CrumbModel + 1.
   */
  override fun toString(): String = buildString(32) {
    append("GeneratedJsonAdapter(").append("CrumbModel").append(')')
  }

  override fun fromJson(reader: JsonReader): CrumbModel {
    // type and content have no bit; href, assetId and marks own bits 2, 3 and 4, their constructor
    // positions.
    var mask0 = -1
    var type: String? = null
    var content: String? = null
    var href: String? = null
    var assetId: String? = null
    var marks: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // JSON null for type or content throws at once; an absent key throws missingProperty only
        // after endObject.
        0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        1 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
        2 -> {
          // JSON null is accepted and clears the bit, giving the same null as the default.
          href = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 2).inv()
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          assetId = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 3).inv()
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          // Unlike href, marks must not be JSON null; only an absent key falls back to the
          // default.
          marks = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("marks", "marks", reader)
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
    // 0xffffffe3 is -1 with 0x1c (bits 2 to 4) cleared. marks was then read non-null, so the cast
    // holds.
    if (mask0 == 0xffffffe3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return CrumbModel(
          type = type ?: throw Util.missingProperty("type", "type", reader),
          content = content ?: throw Util.missingProperty("content", "content", reader),
          href = href,
          assetId = assetId,
          marks = marks as List<String>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CrumbModel> = this.constructorRef ?: CrumbModel::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: {"type":"a","content":"b"} leaves mask0 at -1, so href and assetId become null
      // and marks an empty list from their defaults.
      return localConstructor.newInstance(
          type ?: throw Util.missingProperty("type", "type", reader),
          content ?: throw Util.missingProperty("content", "content", reader),
          href,
          assetId,
          marks,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Null input throws; every key is written, including href and assetId when they are null,
   * subject to the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: CrumbModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("href")
    nullableStringAdapter.toJson(writer, value_.href)
    writer.name("assetId")
    nullableStringAdapter.toJson(writer, value_.assetId)
    writer.name("marks")
    listOfStringAdapter.toJson(writer, value_.marks)
    writer.endObject()
  }
}
