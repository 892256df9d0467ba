/*
 * Converts ReleaseCard to and from a JSON object with the keys text, title, buttonText and
 * buttonUrl, using one nullable string adapter for all four fields. Reading matches each name
 * against a fixed option list and branches on its index. Unknown keys are skipped, and a key that
 * is absent or holds null leaves its field null. Writing emits the same four names in the same
 * order.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
internal class ReleaseCardJsonAdapter(moshi: Moshi) : JsonAdapter<ReleaseCard>() {
    
    /**
     * The position of each name here is the index selectName returns, from 0 for text to 3 for
     * buttonUrl, so this order must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text",
            "title", "buttonText", "buttonUrl")
    
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "text")
    
    override fun toString(): String = "GeneratedJsonAdapter(${"ReleaseCard"})"
    
    override fun fromJson(reader: JsonReader): ReleaseCard {
        var text: String? = null
        var title: String? = null
        var buttonText: String? = null
        var buttonUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 means the name is not in options; with four names, no index other than 0 to 3 or
            // -1 can come back.
            when (reader.selectName(this.options)) {
                0 -> {
                    text = this.nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    title = this.nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    buttonText = this.nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    buttonUrl = this.nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Both the unknown name and its value must be consumed, or the next selectName
                    // would read the value as if it were a name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ReleaseCard(
                text = text,
                title = title,
                buttonText = buttonText,
                buttonUrl = buttonUrl
        )
    }
    
    override fun toJson(writer: JsonWriter, value: ReleaseCard?) {
        if (value == null) {
            // This adapter cannot write a null card; the message points to nullSafe() as the
            // wrapper that handles null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        this.nullableStringAdapter.toJson(writer, value.text)
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value.title)
        writer.name("buttonText")
        this.nullableStringAdapter.toJson(writer, value.buttonText)
        writer.name("buttonUrl")
        this.nullableStringAdapter.toJson(writer, value.buttonUrl)
        writer.endObject()
    }
}
