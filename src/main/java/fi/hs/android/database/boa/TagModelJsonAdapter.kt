/*
 * Maps a TagModel to a JSON object in which two keys differ from the property names: "tag" holds
 * id and "name" holds title, while "logoId" and "picture" keep their names. The two strings are
 * required. logoId and picture are optional and nullable, and their presence, tracked in mask0,
 * decides between the direct constructor and a cached reflective one that applies defaults.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TagModelJsonAdapter(moshi: Moshi) : JsonAdapter<TagModel>() {
  /**
   * Entries are JSON names, so index 0 is "tag" and index 1 is "name", matching the branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tag", "name", "logoId", "picture")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * The boxed Long type lets a JSON null come through as null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "logoId")

  private val nullableBoaPictureModelAdapter: JsonAdapter<BoaPictureModel?> =
      moshi.adapter(BoaPictureModel::class.java, emptySet(), "picture")

  @Volatile
  private var constructorRef: Constructor<TagModel>? = null

  override fun toString(): String = buildString(30) {
    append("GeneratedJsonAdapter(").append("TagModel").append(')')
  }

  override fun fromJson(reader: JsonReader): TagModel {
    var mask0 = -1
    var id: String? = null
    var title: String? = null
    var logoId: Long? = null
    var picture: BoaPictureModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Errors give the property name first and the JSON name second, here id and tag.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "tag", reader)
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "name", reader)
        2 -> {
          // An explicit null still clears bit 2, so the key counts as present and null is passed
          // on, which equals the default.
          logoId = nullableLongAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 2).inv()
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          picture = nullableBoaPictureModelAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 3).inv()
          mask0 = mask0 and 0x8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reading both optional keys clears 0x4 and 0x8 from -1, giving 0xfffffff3. If either is
    // absent, the mask differs and the reflective path runs.
    if (mask0 == 0xfffffff3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TagModel(
          id = id ?: throw Util.missingProperty("id", "tag", reader),
          title = title ?: throw Util.missingProperty("title", "name", reader),
          logoId = logoId,
          picture = picture
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TagModel> = this.constructorRef ?: TagModel::class.java.getDeclaredConstructor(String::class.java, String::class.java, Long::class.javaObjectType, BoaPictureModel::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "tag", reader),
          title ?: throw Util.missingProperty("title", "name", reader),
          logoId,
          picture,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TagModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys go out under their JSON names, so id is written as "tag" and title as "name", as
    // fromJson expects.
    writer.name("tag")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.title)
    writer.name("logoId")
    nullableLongAdapter.toJson(writer, value_.logoId)
    writer.name("picture")
    nullableBoaPictureModelAdapter.toJson(writer, value_.picture)
    writer.endObject()
  }
}
