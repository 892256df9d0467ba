/*
 * Converts LocalNewsBoxModel.AreaModel to and from a JSON object that has the two keys boxId and
 * title. Each value goes through an adapter that the given Moshi supplies when this adapter is
 * built. fromJson gathers both fields while it walks the object and builds the model only after
 * the closing brace. toJson writes the two keys back in a fixed order.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class LocalNewsBoxModel_AreaModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LocalNewsBoxModel.AreaModel>() {
    /**
     * selectName returns a key's position in this list, so 0 means boxId and 1 means title, and
     * any other key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("boxId",
        "title")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "boxId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "title")

    override fun fromJson(reader: JsonReader): LocalNewsBoxModel.AreaModel {
        var boxId: Long? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here, while a missing key is caught after the loop;
                // if a key appears twice, the later value overwrites the earlier one.
                0 -> boxId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boxId",
                        "boxId", reader)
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
        return LocalNewsBoxModel.AreaModel(
            boxId = boxId ?: throw Util.missingProperty("boxId", "boxId", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LocalNewsBoxModel.AreaModel?) {
        if (value_ == null) {
            // Null is refused rather than written, so callers that need nullable output must wrap
            // this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("boxId")
        longAdapter.toJson(writer, value_.boxId)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }

    /**
     * The capacity 49 is the exact length of the result: 21 characters of prefix, 27 of the type
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("LocalNewsBoxModel.AreaModel").append(')') }
}
