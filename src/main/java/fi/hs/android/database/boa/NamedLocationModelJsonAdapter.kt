/*
 * Maps NamedLocationModel to a JSON object whose keys lat and lon differ from the property names
 * latitude and longitude; errors name both. All three properties have defaults, so fromJson tracks
 * them in mask0. It uses the direct constructor only when all three keys were read, and otherwise
 * the cached reflective defaults constructor. toJson writes the same short keys, so its output
 * reads back.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NamedLocationModelJsonAdapter(moshi: Moshi) : JsonAdapter<NamedLocationModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "lat", "lon")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "name")

  /**
   * Shared by latitude and longitude.
   */
  private val doubleAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.java, emptySet(), "latitude")

  @Volatile
  private var constructorRef: Constructor<NamedLocationModel>? = null

  /**
   * 40 = 21 + 18 for NamedLocationModel + 1.
   */
  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("NamedLocationModel").append(')')
  }

  override fun fromJson(reader: JsonReader): NamedLocationModel {
    // Bit 0 is name, bit 1 latitude and bit 2 longitude.
    var mask0 = -1
    var name: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // JSON null for name throws rather than using the default.
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          // $mask = $mask and (1 shl 0).inv()
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "lat", reader)
          // $mask = $mask and (1 shl 1).inv()
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude", "lon", reader)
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
    // 0xfffffff8 means all three keys were read; name was then set from a non-null read, so the
    // cast holds.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return NamedLocationModel(
          name = name as String,
          latitude = latitude,
          longitude = longitude
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<NamedLocationModel> = this.constructorRef ?: NamedLocationModel::class.java.getDeclaredConstructor(String::class.java, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: {"lat": 60.2} clears only bit 1, so mask0 is 0xfffffffd; name and longitude come
      // from their declared defaults and latitude is 60.2.
      return localConstructor.newInstance(
          name,
          latitude,
          longitude,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Null input throws; the coordinates are written under lat and lon.
   */
  override fun toJson(writer: JsonWriter, value_: NamedLocationModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("lat")
    doubleAdapter.toJson(writer, value_.latitude)
    writer.name("lon")
    doubleAdapter.toJson(writer, value_.longitude)
    writer.endObject()
  }
}
