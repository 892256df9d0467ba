/*
 * Converts SearchAutocompleteSuggestions to and from a JSON object with a tags list of strings.
 * fromJson records whether tags was read. If it was, fromJson calls the normal constructor.
 * Otherwise it calls the Kotlin synthetic default-arguments constructor, found by reflection and
 * cached, so the class default applies.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SearchAutocompleteSuggestionsJsonAdapter(moshi: Moshi) : JsonAdapter<SearchAutocompleteSuggestions>() {

    private val options: JsonReader.Options = JsonReader.Options.of("tags")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "tags"
    )

    @Volatile
    private var constructorRef: Constructor<SearchAutocompleteSuggestions>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SearchAutocompleteSuggestions)"

    override fun fromJson(reader: JsonReader): SearchAutocompleteSuggestions {
        // Tracks whether the key appeared, which picks between the two constructor paths below.
        var tagsSet = false
        var tags: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    tags = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tags", "tags", reader)
                    tagsSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return if (tagsSet) {
            SearchAutocompleteSuggestions(tags!!)
        } else {
            val localConstructor = this.constructorRef ?:
            SearchAutocompleteSuggestions::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask -1 sets every default bit, so tags, passed as null, is replaced by its
            // default emptyList(). The trailing null fills the marker parameter.
            localConstructor.newInstance(tags, -1, null)
        }
    }

    override fun toJson(writer: JsonWriter, suggestions: SearchAutocompleteSuggestions?) {
        if (suggestions == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tags")
        listOfStringAdapter.toJson(writer, suggestions.tags)
        writer.endObject()
    }
}
