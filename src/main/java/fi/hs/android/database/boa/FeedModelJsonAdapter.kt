/*
 * Reads and writes FeedModel as a JSON object with five named fields, handing each value to a
 * Moshi adapter built once in the constructor. fromJson gathers the fields in any order into
 * locals, skips unknown names, and builds the model only after the object is closed. toJson writes
 * all five fields in a fixed order, nulls included.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FeedModelJsonAdapter(moshi: Moshi) : JsonAdapter<FeedModel>() {

    /**
     * fromJson matches names by their index here, so this order must match the when branches 0 to
     * 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "analyticsMetadata", "adMetadata", "laneItems", "sectionTheme", "next"
    )

    private val nullableAnalyticsMetadataModelAdapter: JsonAdapter<AnalyticsMetadataModel?> =
        moshi.adapter(AnalyticsMetadataModel::class.java, emptySet(), "analyticsMetadata")

    private val nullableAdMetadataModelAdapter: JsonAdapter<AdMetadataModel?> =
        moshi.adapter(AdMetadataModel::class.java, emptySet(), "adMetadata")

    private val listOfLaneItemWrapperAdapter: JsonAdapter<List<LaneItemWrapper>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                LaneItemWrapper::class.java
            ), emptySet(), "laneItems"
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "sectionTheme")

    /**
     * Uses the boxed Integer type so the adapter's result can be null, matching the nullable next.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "next")

    override fun toString(): String = "GeneratedJsonAdapter(" + "FeedModel" + ")"

    override fun fromJson(reader: JsonReader): FeedModel {
        var analyticsMetadata: AnalyticsMetadataModel? = null
        var adMetadata: AdMetadataModel? = null
        var laneItems: List<LaneItemWrapper>? = null
        var sectionTheme: String? = null
        var next: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> analyticsMetadata = nullableAnalyticsMetadataModelAdapter.fromJson(reader)
                1 -> adMetadata = nullableAdMetadataModelAdapter.fromJson(reader)
                // laneItems is the only required field: an explicit JSON null fails here at once,
                // while an absent key fails later, when the model is built.
                2 -> laneItems = listOfLaneItemWrapperAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "laneItems", "laneItems", reader
                )
                3 -> sectionTheme = nullableStringAdapter.fromJson(reader)
                4 -> next = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Both the unknown name and its whole value must be consumed so the reader
                    // stays on the next field.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Nullable fields stay null when their key is absent; for example {"laneItems":[]} yields
        // a feed with no metadata, no theme and a null next.
        return FeedModel(
            analyticsMetadata = analyticsMetadata,
            adMetadata = adMetadata,
            laneItems = laneItems ?: throw Util.missingProperty("laneItems", "laneItems", reader),
            sectionTheme = sectionTheme,
            next = next
        )
    }

    override fun toJson(writer: JsonWriter, value_: FeedModel?) {
        // Only non-null values are accepted; callers writing a nullable feed must wrap the adapter
        // with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("analyticsMetadata")
        nullableAnalyticsMetadataModelAdapter.toJson(writer, value_.analyticsMetadata)
        writer.name("adMetadata")
        nullableAdMetadataModelAdapter.toJson(writer, value_.adMetadata)
        writer.name("laneItems")
        listOfLaneItemWrapperAdapter.toJson(writer, value_.laneItems)
        writer.name("sectionTheme")
        nullableStringAdapter.toJson(writer, value_.sectionTheme)
        writer.name("next")
        nullableIntAdapter.toJson(writer, value_.next)
        writer.endObject()
    }
}
