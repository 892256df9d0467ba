/*
 * Converts LocalNews.ResolutionInfo to and from a JSON object with the string keys method and id,
 * reading and writing both through a single String adapter from Moshi. fromJson gathers the two
 * values while walking the object, skips unknown keys, and builds the model only once both are
 * known. toJson writes them back in the same order.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class LocalNews_ResolutionInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LocalNews.ResolutionInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("method", "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "method")

    override fun fromJson(reader: JsonReader): LocalNews.ResolutionInfo {
        var method: String? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either key throws at once, a missing key throws after the object
                // is closed and names that property, and a repeated key keeps its last value.
                0 -> method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("method",
                        "method", reader)
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LocalNews.ResolutionInfo(
            method = method ?: throw Util.missingProperty("method", "method", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LocalNews.ResolutionInfo?) {
        // Null is refused rather than written, so nullable use needs nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, value_.method)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }

    /**
     * 46 is the exact result length: 21 prefix characters, 24 of the type name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("LocalNews.ResolutionInfo").append(')') }
}
