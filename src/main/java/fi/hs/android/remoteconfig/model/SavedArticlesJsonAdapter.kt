/*
 * Converts SavedArticles to and from a JSON object that holds one required string, id. Reading
 * scans every name and skips unknown ones. The object is built only after endObject, so a missing
 * id is reported once the whole object has been consumed.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
internal class SavedArticlesJsonAdapter(moshi: Moshi) : JsonAdapter<SavedArticles>() {
    
    private val options: JsonReader.Options = JsonReader.Options.of("id")
    
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    
    override fun toString(): String = "GeneratedJsonAdapter(${"SavedArticles"})"
    
    override fun fromJson(reader: JsonReader): SavedArticles {
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null for id fails here at once, instead of being treated like
                // an absent key.
                0 -> id = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // id is still null here only when no id key was seen; if the key appears twice, the last
        // value wins.
        return SavedArticles(id = id ?: throw Util.missingProperty("id", "id", reader))
    }
    
    override fun toJson(writer: JsonWriter, value: SavedArticles?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }
}
