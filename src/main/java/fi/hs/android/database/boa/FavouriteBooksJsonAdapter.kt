/*
 * Reads and writes FavouriteBooks as an object with one required books array, handing the array to
 * a List<String> adapter from Moshi. Unknown keys are skipped, and the books value is checked for
 * null both when read and after the object ends.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class FavouriteBooksJsonAdapter(moshi: Moshi) : JsonAdapter<FavouriteBooks>() {
  private val options: JsonReader.Options = JsonReader.Options.of("books")

  /**
   * The parameterized List<String> type makes Moshi supply its collection adapter, which reads the
   * array element by element.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "books")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("FavouriteBooks").append(')')
    }

  public override fun fromJson(reader: JsonReader): FavouriteBooks {
    var books: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for books throws at once; an empty array is accepted and yields an empty
          // list.
          books = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("books", "books",
              reader)
        }
      }
    }
    reader.endObject()
    // books is still null only if the key never appeared, which throws missingProperty after the
    // object has been consumed.
    return FavouriteBooks(
        books = books ?: throw Util.missingProperty("books", "books", reader),
    )
  }

  /**
   * Rejects a null value and always writes the books key, even for an empty list.
   */
  public override fun toJson(writer: JsonWriter, value_: FavouriteBooks?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("books")
    listOfStringAdapter.toJson(writer, value_.books)
    writer.endObject()
  }
}
