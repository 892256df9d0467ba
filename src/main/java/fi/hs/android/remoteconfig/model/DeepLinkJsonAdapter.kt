/*
 * Converts DeepLink to and from JSON with Moshi. fromJson collects the two fields into locals as
 * their keys appear, in any order, and builds the object only after endObject, once both are
 * known. toJson always writes name, then url.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Reads and writes DeepLink as a JSON object with the required strings "name" and "url".
 */
internal class DeepLinkJsonAdapter(moshi: Moshi) : JsonAdapter<DeepLink>() {
    /**
     * selectName returns the position in this list: 0 for name, 1 for url, and -1 for any other
     * key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    override fun toString(): String = "GeneratedJsonAdapter(DeepLink)"

    override fun fromJson(reader: JsonReader): DeepLink {
        var name: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value. An explicit null fails here at
                // once, while an absent key fails only at construction, with missingProperty.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                -1 -> {
                    // Unknown keys are skipped together with their value, so extra fields in the
                    // object are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DeepLink(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DeepLink?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
