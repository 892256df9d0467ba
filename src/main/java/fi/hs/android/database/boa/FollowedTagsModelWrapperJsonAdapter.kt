/*
 * Reads and writes FollowedTagsModelWrapper as a single-key JSON object, passing the nested value
 * to a FollowedTagsModel adapter obtained from Moshi. The JSON key is followedTags while the
 * Kotlin property is laneItem, so error messages name both.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FollowedTagsModelWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<FollowedTagsModelWrapper>() {

    private val options: JsonReader.Options = JsonReader.Options.of("followedTags")

    /**
     * "laneItem" here is only the property name Moshi uses in error messages; the JSON key comes
     * from options.
     */
    private val followedTagsModelAdapter: JsonAdapter<FollowedTagsModel> = moshi.adapter(
        FollowedTagsModel::class.java,
        emptySet(), "laneItem"
    )

    override fun toString(): String = "GeneratedJsonAdapter(" + "FollowedTagsModelWrapper" + ")"

    override fun fromJson(reader: JsonReader): FollowedTagsModelWrapper {
        var laneItem: FollowedTagsModel? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A followedTags value of null is an error, because the wrapper cannot exist
                // without its item.
                0 -> laneItem = followedTagsModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "laneItem", "followedTags", reader
                )
                -1 -> {
                    // Other keys are skipped along with their whole value, so extra fields do not
                    // stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FollowedTagsModelWrapper(
            laneItem = laneItem ?: throw Util.missingProperty("laneItem", "followedTags", reader)

        )
    }

    override fun toJson(writer: JsonWriter, value_: FollowedTagsModelWrapper?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("followedTags")
        followedTagsModelAdapter.toJson(writer, value_.laneItem)
        writer.endObject()
    }
}
