/*
 * Reads a tag lane by loading the whole JSON object into a map and building a FeedModel from that
 * map with the feed adapter. The tag is taken from the same map. Writing rebuilds the feed, turns
 * it into a map and adds the tag.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * A tag lane is a feed object with a "tag" beside the feed's fields, so the feed part is read and
 * written by the feed's adapter.
 */
class TagLaneJsonAdapter(moshi: Moshi) : JsonAdapter<TagLane>() {
  private val nullableTagModelAdapter: JsonAdapter<TagModel?> =
      moshi.adapter(TagModel::class.java, emptySet(), "tag")

  private val feedModelAdapter: JsonAdapter<FeedModel> = FeedModelJsonAdapter(moshi)

  override fun toString(): String = buildString(29) {
    append("GeneratedJsonAdapter(").append("TagLane").append(')')
  }

  override fun fromJson(reader: JsonReader): TagLane {
    // The top-level value must be a JSON object; any other value fails this cast.
    val value = reader.readJsonValue() as Map<*, *>
    val feed = feedModelAdapter.fromJsonValue(value)!!
    // A missing "tag" key and an explicit null both hand null to the tag adapter.
    return TagLane(
        tag = nullableTagModelAdapter.fromJsonValue(value["tag"]),
        analyticsMetadata = feed.analyticsMetadata,
        adMetadata = feed.adMetadata,
        laneItems = feed.laneItems,
        sectionTheme = feed.sectionTheme,
        next = feed.next
    )
  }

  override fun toJson(writer: JsonWriter, value_: TagLane?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // items is derived from laneItems when a TagLane is built, so it is neither copied nor
    // written.
    val feed = FeedModel(value_.analyticsMetadata, value_.adMetadata, value_.laneItems, value_.sectionTheme, value_.next)
    val value = (feedModelAdapter.toJsonValue(feed) as Map<*, *>).toMutableMap()
    // Any "tag" entry already in the feed's map is replaced by this one.
    value["tag"] = nullableTagModelAdapter.toJsonValue(value_.tag)
    writer.jsonValue(value)
  }
}
