/*
 * Converts FollowedTagsModel to and from a JSON object with required string fields title and url,
 * using one String adapter for both. Reading accepts the keys in any order and ignores any others;
 * writing always emits title and then url.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FollowedTagsModelJsonAdapter(moshi: Moshi) : JsonAdapter<FollowedTagsModel>() {

    private val options: JsonReader.Options = JsonReader.Options.of("title", "url")

    /**
     * Serves both fields; a JSON null read through it becomes an error in each branch below.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "title")

    override fun toString(): String = "GeneratedJsonAdapter(" + "FollowedTagsModel" + ")"

    override fun fromJson(reader: JsonReader): FollowedTagsModel {
        var title: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A title or url that is present but null throws unexpectedNull, naming that
                // field.
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "title", "title", reader
                )
                1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "url", "url", reader
                )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key throws missingProperty; for example {"title":"x"} fails on url.
        return FollowedTagsModel(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FollowedTagsModel?) {
        // Null values are rejected rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
