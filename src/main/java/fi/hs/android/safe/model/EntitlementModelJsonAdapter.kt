/*
 * Converts EntitlementModel to and from a JSON object whose key and value fields are both required
 * strings. fromJson walks the object's names and skips unknown ones. It throws if either field
 * holds JSON null or never appears, and builds the model only when both are set. toJson writes the
 * two fields in fixed order and rejects a null model.
 */
package fi.hs.android.safe.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EntitlementModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EntitlementModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("key", "value")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "key")

    /**
     * Capacity 38 is 21 prefix characters plus 16 for EntitlementModel plus 1 for the parenthesis.
     */
    override fun toString(): String = buildString(capacity = 38) {
        append("GeneratedJsonAdapter(").append("EntitlementModel").append(')')
    }

    override fun fromJson(reader: JsonReader): EntitlementModel {
        var key: String? = null
        var value: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    key = stringAdapter.fromJson(reader)
                    // A JSON null fails here at once, before the rest of the object is read,
                    // instead of being reported later as missing.
                    if (key == null) {
                        throw Util.unexpectedNull("key", "key", reader)
                    }
                }
                1 -> {
                    value = stringAdapter.fromJson(reader)
                    if (value == null) {
                        throw Util.unexpectedNull("value__", "value", reader)
                    }
                }
                -1 -> {
                    // Skipping both the name and its value lets objects carrying extra fields
                    // still parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks run after endObject, so absence is known only once the whole object is
        // consumed. When both fields are missing, only key is reported.
        if (key == null) {
            throw Util.missingProperty("key", "key", reader)
        } else if (value == null) {
            throw Util.missingProperty("value__", "value", reader)
        } else {
            val entitlementModel = EntitlementModel(key, value)
            return entitlementModel
        }
    }

    override fun toJson(writer: JsonWriter, value_: EntitlementModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.name("value")
        stringAdapter.toJson(writer, value_.value)
        writer.endObject()
    }
}
