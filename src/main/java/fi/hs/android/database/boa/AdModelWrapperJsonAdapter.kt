/*
 * Reads and writes the object that wraps one ad under the key "ad", mapping it to the laneItem
 * property and leaving the ad itself to the AdModel adapter.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AdModelWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<AdModelWrapper>() {
  /**
   * Only "ad" is known; any other key makes selectName return -1 and is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ad")

  private val adModelAdapter: JsonAdapter<AdModel> =
      moshi.adapter(AdModel::class.java, emptySet(), "laneItem")

  /**
   * 36 = 21 + 14 + 1, the exact length of the built text.
   */
  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("AdModelWrapper").append(')')
  }

  override fun fromJson(reader: JsonReader): AdModelWrapper {
    var laneItem: AdModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> laneItem = adModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("laneItem", "ad", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent "ad" throws here, while a null one already threw during reading; both errors give
    // the property laneItem and the key ad.
    return AdModelWrapper(
        laneItem = laneItem ?: throw Util.missingProperty("laneItem", "ad", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AdModelWrapper?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ad")
    adModelAdapter.toJson(writer, value_.laneItem)
    writer.endObject()
  }
}
