/*
 * Converts a TagListWrapper to and from a JSON object holding a "tags" array, whose elements go
 * through a list adapter for TagModel from moshi. Because tags defaults to an empty list, reading
 * notes whether the key appeared. That record chooses between the direct constructor and a cached
 * reflective one.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TagListWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<TagListWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tags")

  private val listOfTagModelAdapter: JsonAdapter<List<TagModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TagModel::class.java), emptySet(), "tags")

  @Volatile
  private var constructorRef: Constructor<TagListWrapper>? = null

  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("TagListWrapper").append(')')
  }

  override fun fromJson(reader: JsonReader): TagListWrapper {
    // Bit 0 belongs to tags. It starts set and is cleared only when the key is read.
    var mask0 = -1
    var tags: List<TagModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null array throws; the empty default applies only when the key is missing.
          tags = listOfTagModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags", "tags", reader)
          // $mask = $mask and (1 shl 0).inv()
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"tags": []}, bit 0 is cleared, giving 0xfffffffe and the direct call. For {}, mask0
    // stays -1 and the reflective path supplies the empty list.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TagListWrapper(
          tags = tags as List<TagModel>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TagListWrapper> = this.constructorRef ?: TagListWrapper::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // tags is null on this path when the key was absent, and it is ignored because bit 0 is set.
      return localConstructor.newInstance(
          tags,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TagListWrapper?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tags")
    listOfTagModelAdapter.toJson(writer, value_.tags)
    writer.endObject()
  }
}
