/*
 * Converts a WeeklyBook to and from a JSON object with "bookId" and "expires", both optional.
 * fromJson never fails for a missing or null property: anything unset stays null, so {"bookId":
 * "a"} reads as WeeklyBook("a", null). toJson always writes both names, with nulls subject to the
 * writer's serializeNulls setting.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

/**
 * JSON adapter for WeeklyBook data objects.
 */
internal class WeeklyBookJsonAdapter(moshi: Moshi) : JsonAdapter<WeeklyBook>() {

    override fun fromJson(reader: JsonReader): WeeklyBook? {
        var bookId: String? = null
        var expires: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Branch indices follow the order of names in options: 0 is bookId and 1 is expires.
            when (reader.selectName(options)) {
                0 -> bookId = nullableStringAdapter.fromJson(reader)
                1 -> expires = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Other names and their values are skipped, so extra properties do not fail
                    // the read.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return WeeklyBook(
                bookId,
                expires
        )
    }

    override fun toJson(writer: JsonWriter, book: WeeklyBook?) {
        // A null book throws NullPointerException; writing JSON null needs the nullSafe wrapper.
        Objects.requireNonNull(book) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("bookId")
        nullableStringAdapter.toJson(writer, book!!.bookId)
        writer.name("expires")
        nullableLongAdapter.toJson(writer, book.expires)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "WeeklyBook" + ")"
    }

    private val options: JsonReader.Options
    private val nullableStringAdapter: JsonAdapter<String?>
    private val nullableLongAdapter: JsonAdapter<Long?>

    init {
        options = JsonReader.Options.of(
                "bookId",
                "expires")
        nullableStringAdapter = moshi.adapter(
                String::class.java,
                emptySet(),
                "bookId"
        )
        // The boxed Long type is requested, so a JSON null reads as null instead of failing as a
        // primitive would.
        nullableLongAdapter = moshi.adapter(
                Long::class.javaObjectType,
                emptySet(),
                "expires"
        )
    }
}
