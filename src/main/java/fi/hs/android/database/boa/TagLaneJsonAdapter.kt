package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TagLaneJsonAdapter(moshi: Moshi) : JsonAdapter<TagLane>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tag", "analyticsMetadata")

  private val nullableTagModelAdapter: JsonAdapter<TagModel?> =
      moshi.adapter(TagModel::class.java, emptySet(), "tag")

  private val nullableAnalyticsMetadataModelAdapter: JsonAdapter<AnalyticsMetadataModel?> =
      moshi.adapter(AnalyticsMetadataModel::class.java, emptySet(), "analyticsMetadata")

  override fun toString(): String = buildString(29) {
    append("GeneratedJsonAdapter(").append("TagLane").append(')')
  }

  override fun fromJson(reader: JsonReader): TagLane {
    var tag: TagModel? = null
    var analyticsMetadata: AnalyticsMetadataModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> tag = nullableTagModelAdapter.fromJson(reader)
        1 -> analyticsMetadata = nullableAnalyticsMetadataModelAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TagLane(
        tag = tag,
        analyticsMetadata = analyticsMetadata
    )
  }

  override fun toJson(writer: JsonWriter, value_: TagLane?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tag")
    nullableTagModelAdapter.toJson(writer, value_.tag)
    writer.name("analyticsMetadata")
    nullableAnalyticsMetadataModelAdapter.toJson(writer, value_.analyticsMetadata)
    writer.endObject()
  }
}
