/*
 * Converts QuoteModel to and from a JSON object holding the single key performancePercent.
 * fromJson scans the object and keeps the last value read for that key. It skips any other keys,
 * then requires that the key was present. toJson writes that one key back inside a new object.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class QuoteModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<QuoteModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("performancePercent")

    /**
     * Requested as the primitive float type, so the given Moshi instance supplies its adapter for
     * that type.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(
        Float::class.javaPrimitiveType,
        emptySet(),
        "performancePercent",
    )

    override fun toString(): String = "GeneratedJsonAdapter(QuoteModel)"

    override fun fromJson(reader: JsonReader): QuoteModel {
        reader.beginObject()
        var performancePercent: Float? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for performancePercent throws JsonDataException at once. A missing
                // key only fails after the object is closed, when the model is built.
                0 -> performancePercent = floatAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "performancePercent",
                        "performancePercent",
                        reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return QuoteModel(
            performancePercent = performancePercent ?: throw Util.missingProperty(
                "performancePercent",
                "performancePercent",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: QuoteModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("performancePercent")
        floatAdapter.toJson(writer, value_.performancePercent)
        writer.endObject()
    }
}
