/*
 * Reads a JSON object into a PaperModel and writes one back. All four keys must be present and
 * hold non-null strings. One String adapter, looked up once at construction, serves every field.
 * fromJson matches each key by its index in options, while toJson writes the keys in a fixed
 * order.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PaperModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PaperModel>() {
    /**
     * The capacity 32 fits the output exactly: 21 characters of "GeneratedJsonAdapter(", 10 of
     * "PaperModel" and one closing parenthesis.
     */
    public override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("PaperModel").append(')')
    }

    /**
     * The order here sets the index that selectName returns, so each branch number in fromJson
     * must match its key's position.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title", "url", "collection", "productTag"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "title"
    )

    /**
     * The fields start null so that a key absent from the input can be told apart from one that
     * was read. If a key repeats, the later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): PaperModel {
        var title: String? = null
        var url: String? = null
        var collection: String? = null
        var productTag: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, while an absent key fails only after
                // the whole object has been consumed.
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                2 -> collection = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "collection",
                    "collection", reader
                )
                3 -> productTag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "productTag",
                    "productTag", reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // This also discards nested objects or arrays, so the loop resumes at the next
                    // name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in constructor order, so an empty object reports title first.
        return PaperModel(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader),
            collection = collection ?: throw Util.missingProperty("collection", "collection", reader),
            productTag = productTag ?: throw Util.missingProperty("productTag", "productTag", reader)
        )
    }

    /**
     * A null value is refused rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: PaperModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("collection")
        stringAdapter.toJson(writer, value_.collection)
        writer.name("productTag")
        stringAdapter.toJson(writer, value_.productTag)
        writer.endObject()
    }
}
