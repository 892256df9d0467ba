/*
 * Converts EditionLink to and from JSON with Moshi. fromJson reads the object key by key, keeps
 * the last name it sees, and builds EditionLink only after endObject. toJson writes an object that
 * holds name alone.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Reads and writes EditionLink as a JSON object with the required string "name".
 */
internal class EditionLinkJsonAdapter(moshi: Moshi) : JsonAdapter<EditionLink>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    override fun toString(): String = "GeneratedJsonAdapter(EditionLink)"

    override fun fromJson(reader: JsonReader): EditionLink {
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                -1 -> {
                    // Any key other than name, e.g. "type" if present, is skipped together with
                    // its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing name throws missingProperty here, and a null one already threw unexpectedNull
        // in the loop, so EditionLink never gets a null name.
        return EditionLink(name = name ?: throw Util.missingProperty("name", "name", reader))
    }

    override fun toJson(writer: JsonWriter, value: EditionLink?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }
}
