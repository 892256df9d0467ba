/*
 * Reads and writes a BoaPictureModel as a JSON object with seven keys, using one adapter per value
 * type from the given Moshi. fromJson gathers each key into a local and records in a bit mask
 * which of the four defaulted properties appeared. If all four did, it calls the constructor
 * directly; otherwise it calls the Kotlin defaults constructor, which is found by reflection once
 * and then cached. toJson writes the keys in the same order as options.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BoaPictureModelJsonAdapter(moshi: Moshi) : JsonAdapter<BoaPictureModel>() {
  /**
   * selectName returns the index of a matching name in this list, and the when branches in
   * fromJson rely on that index; any other name gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "url", "squareUrl", "width", "height", "caption", "photographer")

  /**
   * Shared by id, url and squareUrl; a JSON null it returns becomes an unexpectedNull error
   * through the elvis in fromJson.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.java, emptySet(), "width")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "caption")

  /**
   * Filled on the first parse that needs defaults and reused after that; two threads racing on
   * that first parse may each look it up, which yields an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<BoaPictureModel>? = null

  /**
   * 37 is the exact length of GeneratedJsonAdapter(BoaPictureModel): 21 + 15 + 1.
   */
  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("BoaPictureModel").append(')')
  }

  override fun fromJson(reader: JsonReader): BoaPictureModel {
    // All bits start set. width, height, caption and photographer own bits 3, 4, 5 and 6, their
    // constructor positions, and a bit is cleared when its key is read. A bit still set tells the
    // defaults constructor to ignore the local and use the declared default.
    var mask0 = -1
    var id: String? = null
    var url: String? = null
    var squareUrl: String? = null
    var width: Int = 0
    var height: Int = 0
    var caption: String? = null
    var photographer: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value. JSON null for a required string throws at
        // once, while an absent key is only caught after endObject by missingProperty.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        2 -> squareUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("squareUrl", "squareUrl", reader)
        3 -> {
          width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
          // $mask = $mask and (1 shl 3).inv()
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
          // $mask = $mask and (1 shl 4).inv()
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          // JSON null counts as present and clears the bit; the result is null, the same as the
          // default.
          caption = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 5).inv()
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          photographer = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 6).inv()
          mask0 = mask0 and 0x40.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff87 is -1 with bits 3 to 6 (0x78) cleared, so this branch means all four defaulted
    // keys were read.
    if (mask0 == 0xffffff87.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return BoaPictureModel(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          url = url ?: throw Util.missingProperty("url", "url", reader),
          squareUrl = squareUrl ?: throw Util.missingProperty("squareUrl", "squareUrl", reader),
          width = width,
          height = height,
          caption = caption,
          photographer = photographer
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<BoaPictureModel> = this.constructorRef ?: BoaPictureModel::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: if only id, url, squareUrl and width are read, mask0 is 0xfffffff7, so height
      // becomes 0 and caption and photographer become null from their defaults. The required
      // strings are still checked before the call.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          url ?: throw Util.missingProperty("url", "url", reader),
          squareUrl ?: throw Util.missingProperty("squareUrl", "squareUrl", reader),
          width,
          height,
          caption,
          photographer,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Null input throws instead of writing JSON null. Every property is written, and whether a null
   * caption or photographer appears depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: BoaPictureModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("squareUrl")
    stringAdapter.toJson(writer, value_.squareUrl)
    writer.name("width")
    intAdapter.toJson(writer, value_.width)
    writer.name("height")
    intAdapter.toJson(writer, value_.height)
    writer.name("caption")
    nullableStringAdapter.toJson(writer, value_.caption)
    writer.name("photographer")
    nullableStringAdapter.toJson(writer, value_.photographer)
    writer.endObject()
  }
}
