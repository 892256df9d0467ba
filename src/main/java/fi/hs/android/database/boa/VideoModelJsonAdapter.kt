/*
 * Converts VideoModel to and from JSON objects with the keys id, crossbowId, thumbnail, title and
 * url. Reading fills local variables and records in a bit mask which keys were present. If every
 * key was present, the constructor is called directly. Otherwise the constructor that applies the
 * data class defaults is called by reflection. Writing always emits all five keys, including null
 * values.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class VideoModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoModel>() {
  /**
   * selectName returns the index in this list (0 for id through 4 for url), or -1 for any other
   * key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "crossbowId", "thumbnail",
      "title", "url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "crossbowId")

  private val nullableBoaPictureModelAdapter: JsonAdapter<BoaPictureModel?> =
      moshi.adapter(BoaPictureModel::class.java, emptySet(), "thumbnail")

  /**
   * Cached on first use, so the reflective lookup happens once per adapter. If two threads race
   * here, both just look it up and store equal values.
   */
  @Volatile
  private var constructorRef: Constructor<VideoModel>? = null

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("VideoModel").append(')') }

  public override fun fromJson(reader: JsonReader): VideoModel {
    var id: String? = null
    var crossbowId: String? = null
    var thumbnail: BoaPictureModel? = null
    var title: String? = null
    var url: String? = null
    // Starts with all bits set. Each key read clears its own bit, from bit 0 for id to bit 4 for
    // url. A set bit then tells the defaults constructor to use the default value for that
    // parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for id is rejected, but leaving the key out falls back to the default.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // An explicit JSON null still clears the bit, so the value stays null as given.
          crossbowId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          thumbnail = nullableBoaPictureModelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All five bits are cleared only when every key was read. For example, if only id and url are
    // read, the mask is 0xffffffee. That mask still has bits 1 to 3 set, so the reflective branch
    // defaults crossbowId, thumbnail and title.
    return if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      VideoModel(
        id = id as String,
        crossbowId = crossbowId,
        thumbnail = thumbnail,
        title = title,
        url = url
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<VideoModel> = this.constructorRef ?:
          VideoModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          BoaPictureModel::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker parameter that the defaults constructor requires.
      localConstructor.newInstance(id, crossbowId, thumbnail, title, url, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, model: VideoModel?) {
    // A null model cannot be written; callers must wrap the adapter to allow nulls.
    if (model == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, model.id)
    writer.name("crossbowId")
    nullableStringAdapter.toJson(writer, model.crossbowId)
    writer.name("thumbnail")
    nullableBoaPictureModelAdapter.toJson(writer, model.thumbnail)
    writer.name("title")
    nullableStringAdapter.toJson(writer, model.title)
    writer.name("url")
    nullableStringAdapter.toJson(writer, model.url)
    writer.endObject()
  }
}
