/*
 * Consumes any JSON object without keeping its contents and yields an empty UnknownModelWrapper,
 * and writes any wrapper back as an empty object.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * GeneratedJsonAdapter for [UnknownModelWrapper]
 * */
class UnknownModelWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<UnknownModelWrapper>() {
    /**
     * With no names in the table, selectName always returns -1, so every key and its value are
     * skipped, nested values included.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    /**
     * 41 is the length of "GeneratedJsonAdapter(UnknownModelWrapper)".
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("UnknownModelWrapper").append(')')
    }

    override fun fromJson(reader: JsonReader): UnknownModelWrapper {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // laneItem keeps its null default because nothing is read into it.
        return UnknownModelWrapper()
    }

    override fun toJson(writer: JsonWriter, value_: UnknownModelWrapper?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
