/*
 * Converts VignetteModel to and from JSON objects with the keys type and title. Both keys are
 * required and non-null, because the model has no defaults. The derived type property is neither
 * read nor written; it is rebuilt from _type when the model is constructed.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class VignetteModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VignetteModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "title")

    /**
     * One String adapter serves both fields, because both are non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "_type")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("VignetteModel").append(')') }

    override fun fromJson(reader: JsonReader): VignetteModel {
        var x_type: String? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The JSON key type fills the constructor parameter _type.
                0 -> x_type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("_type", "type", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key throws here, after the whole object has been read. A JSON null throws
        // earlier, inside the loop.
        return VignetteModel(
                _type = x_type ?: throw Util.missingProperty("_type", "type", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader)
        )
    }

    override fun toJson(writer: JsonWriter, model: VignetteModel?) {
        if (model == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        // The raw string is written back, so an unrecognised value survives a round trip even
        // though type resolves to UNKNOWN.
        stringAdapter.toJson(writer, model._type)
        writer.name("title")
        stringAdapter.toJson(writer, model.title)
        writer.endObject()
    }
}
