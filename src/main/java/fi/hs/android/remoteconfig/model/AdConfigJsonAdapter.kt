/*
 * Converts AdConfig to and from JSON for Moshi. Reading walks the object once, matching each name
 * against options and handing values to the String and Set<SizeImpl> adapters fetched from Moshi
 * at construction, while unknown names are skipped. Writing emits both properties in a fixed
 * order.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class AdConfigJsonAdapter(moshi: Moshi) : JsonAdapter<AdConfig>() {

  /**
   * Index order here decides the when branches in fromJson: 0 for placementSuffix, 1 for sizes,
   * and selectName gives -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("placementSuffix", "sizes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "placementSuffix")

  private val setOfSizeImplAdapter: JsonAdapter<Set<SizeImpl>> =
            moshi.adapter(Types.newParameterizedType(Set::class.java,
            SizeImpl::class.java), emptySet(), "sizes")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("AdConfig").append(')')
    }

  override fun fromJson(reader: JsonReader): AdConfig {
    var placementSuffix: String? = null
    var sizes: Set<SizeImpl>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and an explicit JSON null throws at once
      // instead of reaching the missing-property check.
      when (reader.selectName(options)) {
        0 -> placementSuffix = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "placementSuffix", "placementSuffix", reader)
        1 -> sizes = setOfSizeImplAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sizes",
            "sizes", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // These checks run only after endObject, so an object lacking a key, e.g.
    // {"placementSuffix":"x"}, fails here with missingProperty for sizes.
    return AdConfig(
        placementSuffix = placementSuffix ?: throw Util.missingProperty("placementSuffix",
            "placementSuffix", reader),
        sizes = sizes ?: throw Util.missingProperty("sizes", "sizes", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: AdConfig?) {
    value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("placementSuffix")
    stringAdapter.toJson(writer, value.placementSuffix)
    writer.name("sizes")
    setOfSizeImplAdapter.toJson(writer, value.sizes)
    writer.endObject()
  }
}
