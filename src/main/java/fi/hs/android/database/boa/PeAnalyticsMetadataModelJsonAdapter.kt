/*
 * Converts PeAnalyticsMetadataModel to and from a JSON object with the keys type, position,
 * positionInGroup and personalized. fromJson reads the keys in any order into local nullable
 * holders and skips keys it does not know. It builds the model only after the object is closed.
 * toJson writes the four keys in a fixed order. Each field's adapter comes from the Moshi instance
 * passed to the constructor.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class PeAnalyticsMetadataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PeAnalyticsMetadataModel>() {
    /**
     * Key order here sets the indices that selectName returns and fromJson matches on: 0 type, 1
     * position, 2 positionInGroup, 3 personalized.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "position",
        "positionInGroup",
        "personalized",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "type",
    )

    /**
     * Uses the boxed Int type so position and positionInGroup can hold null; both keys share this
     * one adapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "position",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "personalized",
    )

    override fun toString(): String = "GeneratedJsonAdapter(PeAnalyticsMetadataModel)"

    override fun fromJson(reader: JsonReader): PeAnalyticsMetadataModel {
        reader.beginObject()
        var type: String? = null
        var position: Int? = null
        var positionInGroup: Int? = null
        var personalized: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                // There is no null check here. A null result is kept, and a missing key also
                // leaves null, unlike type and personalized.
                1 -> position = nullableIntAdapter.fromJson(reader)
                2 -> positionInGroup = nullableIntAdapter.fromJson(reader)
                3 -> personalized = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("personalized", "personalized", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing type or personalized key fails here with JsonDataException, after the whole
        // object has been consumed.
        return PeAnalyticsMetadataModel(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            position = position,
            positionInGroup = positionInGroup,
            personalized = personalized ?: throw Util.missingProperty("personalized", "personalized", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PeAnalyticsMetadataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("position")
        nullableIntAdapter.toJson(writer, value_.position)
        writer.name("positionInGroup")
        nullableIntAdapter.toJson(writer, value_.positionInGroup)
        writer.name("personalized")
        booleanAdapter.toJson(writer, value_.personalized)
        writer.endObject()
    }
}
