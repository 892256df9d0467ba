/*
 * Converts a PageLink to and from a JSON object whose only field is "id". fromJson reads that
 * string, skips any other key, and fails if "id" is absent or null. toJson writes just that one
 * field and rejects a null PageLink.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PageLinkJsonAdapter(moshi: Moshi) : JsonAdapter<PageLink>() {
    /**
     * Built once so that selectName can match "id" by index: 0 for "id", -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter").append('(').append("PageLink").append(')')
    }

    override fun fromJson(reader: JsonReader): PageLink {
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for "id" throws at once rather than being stored.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                -1 -> {
                    // The name and its value are both skipped, so unknown keys never stop the
                    // parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached only after endObject, so an object with no "id" key fails here.
        return PageLink(
            id = id ?: throw Util.missingProperty("id", "id", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: PageLink?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }
}
