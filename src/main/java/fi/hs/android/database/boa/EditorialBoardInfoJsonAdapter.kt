/*
 * Converts EditorialBoardInfo to and from JSON objects through Moshi, with one nullable-string
 * adapter shared by all six fields. Reading matches each key against a fixed option table, stores
 * the value and clears that key's bit in a mask. It then picks a constructor: the plain one when
 * all six keys appeared, otherwise one found by reflection that applies the class defaults for the
 * absent fields. Writing emits all six keys, including null values.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class EditorialBoardInfoJsonAdapter(moshi: Moshi) : JsonAdapter<EditorialBoardInfo>() {
  /**
   * selectName returns the index in this order, and index n clears bit 1 shl n in fromJson, so
   * this list and the when branches must stay aligned.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("editorInChiefNames",
      "editorInChiefTitle", "managingEditorsNames", "managingEditorsTitle",
      "seniorEditorInChiefNames", "seniorEditorInChiefTitle")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "editorInChiefNames")

  /**
   * Cached after the first lookup; Volatile makes a constructor stored by one thread visible to
   * others, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<EditorialBoardInfo>? = null

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("EditorialBoardInfo").append(')')
    }

  public override fun fromJson(reader: JsonReader): EditorialBoardInfo {
    // Each cleared bit marks a property that was present in the JSON
    var mask0 = -1
    var editorInChiefNames: String? = null
    var editorInChiefTitle: String? = null
    var managingEditorsNames: String? = null
    var managingEditorsTitle: String? = null
    var seniorEditorInChiefNames: String? = null
    var seniorEditorInChiefTitle: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null still clears the bit, so it counts as present and is passed as
          // null rather than replaced by the default.
          editorInChiefNames = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          editorInChiefTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          managingEditorsNames = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          managingEditorsTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          seniorEditorInChiefNames = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          seniorEditorInChiefTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 is -1 with its low six bits cleared, meaning every key was read; if only
    // editorInChiefNames came, mask0 is 0xfffffffe and the reflective path runs.
    return if (mask0 == 0xffffffc0.toInt()) {
      EditorialBoardInfo(
          editorInChiefNames = editorInChiefNames,
          editorInChiefTitle = editorInChiefTitle,
          managingEditorsNames = managingEditorsNames,
          managingEditorsTitle = managingEditorsTitle,
          seniorEditorInChiefNames = seniorEditorInChiefNames,
          seniorEditorInChiefTitle = seniorEditorInChiefTitle,
      )
    } else {
      // The constructor taking the six strings plus an int mask and a marker is the Kotlin
      // default-arguments constructor; each set bit in mask0 makes it use the default for that
      // parameter.
      val localConstructor: Constructor<EditorialBoardInfo> = this.constructorRef ?:
          EditorialBoardInfo::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          editorInChiefNames,
          editorInChiefTitle,
          managingEditorsNames,
          managingEditorsTitle,
          seniorEditorInChiefNames,
          seniorEditorInChiefTitle,
          mask0,
          null,
      )
    }
  }

  /**
   * A null value is rejected instead of being written as JSON null; callers needing that wrap the
   * adapter with nullSafe.
   */
  public override fun toJson(writer: JsonWriter, value_: EditorialBoardInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("editorInChiefNames")
    nullableStringAdapter.toJson(writer, value_.editorInChiefNames)
    writer.name("editorInChiefTitle")
    nullableStringAdapter.toJson(writer, value_.editorInChiefTitle)
    writer.name("managingEditorsNames")
    nullableStringAdapter.toJson(writer, value_.managingEditorsNames)
    writer.name("managingEditorsTitle")
    nullableStringAdapter.toJson(writer, value_.managingEditorsTitle)
    writer.name("seniorEditorInChiefNames")
    nullableStringAdapter.toJson(writer, value_.seniorEditorInChiefNames)
    writer.name("seniorEditorInChiefTitle")
    nullableStringAdapter.toJson(writer, value_.seniorEditorInChiefTitle)
    writer.endObject()
  }
}
