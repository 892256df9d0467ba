/*
 * Converts SubscribedFeatureModel to and from a one-key JSON object of the form {"active":
 * boolean}, handing the boolean to an adapter from the supplied Moshi.
 */
package fi.hs.android.safe.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SubscribedFeatureModelJsonAdapter(
        moshi: Moshi
) : JsonAdapter<SubscribedFeatureModel>() {
    /**
     * Only index 0 is defined, so every other key comes back as -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("active")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "active")

    override fun toString(): String = "GeneratedJsonAdapter(SubscribedFeatureModel)"

    override fun fromJson(reader: JsonReader): SubscribedFeatureModel {
        var active: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Example: {"active":null} throws unexpectedNull here, while
                // {"active":true,"active":false} ends with false.
                0 -> active = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("active", "active", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without active, such as {}, arrives here with active still null and throws
        // missingProperty.
        return SubscribedFeatureModel(
                active = active ?: throw Util.missingProperty("active", "active", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SubscribedFeatureModel?) {
        // Rejecting null means the output is always an object containing the active key.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("active")
        booleanAdapter.toJson(writer, value.active)
        writer.endObject()
    }
}
