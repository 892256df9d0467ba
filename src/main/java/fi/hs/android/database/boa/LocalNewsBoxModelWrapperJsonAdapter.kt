/*
 * Converts LocalNewsBoxModelWrapper to and from a JSON object with one key. The localNewsBox value
 * is handed to Moshi's LocalNewsBoxModel adapter, and every other key is ignored. fromJson needs
 * that key to be present and non-null.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LocalNewsBoxModelWrapperJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LocalNewsBoxModelWrapper>() {
    private val options: JsonReader.Options = JsonReader.Options.of("localNewsBox")

    private val localNewsBoxModelAdapter: JsonAdapter<LocalNewsBoxModel> =
        moshi.adapter(LocalNewsBoxModel::class.java, emptySet(), "laneItem")

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("LocalNewsBoxModelWrapper")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): LocalNewsBoxModelWrapper {
        var laneItem: LocalNewsBoxModel? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is rejected. The error names both the property laneItem and the JSON
                // key localNewsBox.
                0 -> laneItem = localNewsBoxModelAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("laneItem", "localNewsBox", reader)
                -1 -> {
                    // Unknown keys are skipped along with their values. A repeated localNewsBox
                    // key overwrites, so the last one wins.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Throws if the localNewsBox key never appeared.
        return LocalNewsBoxModelWrapper(
            laneItem ?: throw Util.missingProperty("laneItem", "localNewsBox", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LocalNewsBoxModelWrapper?) {
        // A null wrapper cannot be written unless the adapter is wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("localNewsBox")
        localNewsBoxModelAdapter.toJson(writer, value_.laneItem)
        writer.endObject()
    }
}
