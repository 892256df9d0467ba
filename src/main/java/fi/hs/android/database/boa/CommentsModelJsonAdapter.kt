/*
 * Reads and writes CommentsModel, whose three properties all have defaults, so no key is required.
 * fromJson clears one mask bit for each key it reads. When all three were read it calls the
 * constructor directly; otherwise the reflective defaults constructor, cached after the first
 * lookup, fills in the rest. toJson writes all three keys.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CommentsModelJsonAdapter(moshi: Moshi) : JsonAdapter<CommentsModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("totalComments", "widgetUrl", "isVisible")

  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.java, emptySet(), "totalComments")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "widgetUrl")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "isVisible")

  @Volatile
  private var constructorRef: Constructor<CommentsModel>? = null

  /**
   * 35 = 21 for GeneratedJsonAdapter( + 13 for CommentsModel + 1.
   */
  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("CommentsModel").append(')')
  }

  override fun fromJson(reader: JsonReader): CommentsModel {
    // Bits 0, 1 and 2 stand for totalComments, widgetUrl and isVisible, in constructor order.
    var mask0 = -1
    var totalComments: Int = 0
    var widgetUrl: String? = null
    var isVisible: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A key that is present with JSON null throws instead of falling back to the default 0;
          // the same holds for the other two keys.
          totalComments = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalComments", "totalComments", reader)
          // $mask = $mask and (1 shl 0).inv()
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          widgetUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("widgetUrl", "widgetUrl", reader)
          // $mask = $mask and (1 shl 1).inv()
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          isVisible = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isVisible", "isVisible", reader)
          // $mask = $mask and (1 shl 2).inv()
          mask0 = mask0 and 0x4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -1 with bits 0 to 2 cleared. The cast of widgetUrl cannot fail here, because
    // bit 1 is only cleared after a non-null read.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return CommentsModel(
          totalComments = totalComments,
          widgetUrl = widgetUrl as String,
          isVisible = isVisible
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CommentsModel> = this.constructorRef ?: CommentsModel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: for {} mask0 stays -1, so every argument is replaced by its default, giving 0, an
      // empty string and false; the null widgetUrl passed here is ignored.
      return localConstructor.newInstance(
          totalComments,
          widgetUrl,
          isVisible,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Writes every key, so a value that came from a default is written out explicitly.
   */
  override fun toJson(writer: JsonWriter, value_: CommentsModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("totalComments")
    intAdapter.toJson(writer, value_.totalComments)
    writer.name("widgetUrl")
    stringAdapter.toJson(writer, value_.widgetUrl)
    writer.name("isVisible")
    booleanAdapter.toJson(writer, value_.isVisible)
    writer.endObject()
  }
}
