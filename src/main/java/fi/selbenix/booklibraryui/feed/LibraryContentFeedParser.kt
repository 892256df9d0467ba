/*
 * Streams a feed JSON file with Gson's JsonReader rather than loading one tree. parse walks the
 * top-level object, parseData walks the data object, and parseObjectList binds each array element
 * to a model class. Unknown keys are skipped at both levels, and missing required content ends in
 * an IllegalStateException.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import fi.selbenix.common.Log
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class LibraryContentFeedParser(private val gson: Gson) {
    /**
     * Reads the file as UTF-8 and closes the reader when done, also on failure. If the data key
     * repeats, the last one wins.
     */
    fun parse(contentFeedFile: File): Feed {
        gson.newJsonReader(
            InputStreamReader(
                FileInputStream(contentFeedFile), Charsets.UTF_8.name()
            )
        ).use { reader ->
        var data: Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                FEED_KEY_DATA -> {
                    data = parseData(reader)
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Reached with null only when the data key is absent, because invalid content already
        // threw inside parseData.
        return Feed(data ?: throw IllegalStateException("invalid data in feed"))
        }
    }

    private fun parseData(reader: JsonReader): Data {
        var books: List<RemoteBook>? = null
        var bookLists: List<BookList>? = null
        var compositions: List<CompositionDescription>? = null
        var albums: List<RemoteBook>? = null
        var playlists: List<RemoteBook>? = null
        reader.beginObject()
        // Keys may come in any order, and a repeated key replaces the earlier list.
        while (reader.hasNext()) {
            when (reader.nextName()) {
                DATA_KEY_PLAYLISTS -> {
                    playlists = parseObjectList(reader, RemoteBook::class.java)
                }
                DATA_KEY_BOOK_LISTS -> {
                    bookLists = parseObjectList(reader, BookList::class.java)
                }
                DATA_KEY_ALBUMS -> {
                    albums = parseObjectList(reader, RemoteBook::class.java)
                }
                DATA_KEY_COMPOSITIONS -> {
                    compositions = parseObjectList(reader, CompositionDescription::class.java)
                }
                DATA_KEY_BOOKS -> {
                    books = parseObjectList(reader, RemoteBook::class.java)
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // books, book lists and compositions are required
        val data = if (books != null && bookLists != null && compositions != null) {
            // Albums and playlists may still be null here, when they are absent or not arrays.
            Data(
                books,
                bookLists,
                compositions,
                albums,
                playlists
            )
        } else null
        return data ?: throw IllegalStateException("missing required content in feed")
    }

    private fun <T> parseObjectList(reader: JsonReader, objectClass: Class<T>): List<T>? {
        val result = mutableListOf<T>()
        val type = TypeToken.get(objectClass).type
        // A non-array value is skipped and yields null, so a required list given as, say, an
        // object makes parseData throw.
        if (reader.peek() != JsonToken.BEGIN_ARRAY) {
            Log.warn { "Unexpected value in when expecting list of objects" }
            reader.skipValue()
            return null
        }
        reader.beginArray()
        while (reader.hasNext()) {
            // Gson binds each element by the class's type, so any adapter registered for that
            // class applies.
            val next: T = gson.fromJson(reader, type)
            result.add(next)
        }
        reader.endArray()
        return result
    }
}
