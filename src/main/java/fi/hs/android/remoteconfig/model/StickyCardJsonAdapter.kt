/*
 * Reads and writes StickyCard JSON with Moshi: type and text are required, non-null strings,
 * showForApi is an optional list of Ints, and unknown keys are ignored.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException

@Suppress("DEPRECATION")
internal class StickyCardJsonAdapter(moshi: Moshi) : JsonAdapter<StickyCard>() {

    /**
     * The order here fixes the indices returned by selectName, 0 for type, 1 for text and 2 for
     * showForApi, so it must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "text", "showForApi")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "showForApi")

    override fun toString(): String = buildString(32) { append("GeneratedJsonAdapter(").append("StickyCard").append(')') }

    override fun fromJson(reader: JsonReader): StickyCard {
        var type: String? = null
        var text: String? = null
        var showForApi: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for type or text throws at once. If a key repeats, the
                // later value overwrites the earlier one.
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
                2 -> showForApi = nullableListOfIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped with their values so that the reader stays aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its variable null. This throws for type or text, but
        // showForApi just stays null.
        return StickyCard(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            text = text ?: throw Util.missingProperty("text", "text", reader),
            showForApi = showForApi
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, instance: StickyCard?) {
        if (instance == null) {
            // Nullable values must be handled by wrapping the adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, instance.type)
        writer.name("text")
        stringAdapter.toJson(writer, instance.text)
        writer.name("showForApi")
        // The showForApi name is always written, and a null list is passed on to its nullable
        // adapter.
        nullableListOfIntAdapter.toJson(writer, instance.showForApi)
        writer.endObject()
    }
}
