/*
 * Converts EditionDataModel to and from a JSON object with the keys id, title, startDate, picture
 * and product. fromJson reads the keys in any order into nullable locals, skips unknown ones, and
 * builds the model only after endObject. Four properties are required; only picture may be null or
 * missing. toJson writes all five keys in the order of options.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EditionDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EditionDataModel>() {
  /**
   * Indices 0 to 4 of this list are the branch numbers of the when in fromJson, so the two must
   * stay in the same order.
   */
  @JvmField val options: JsonReader.Options = JsonReader.Options.of("id", "title", "startDate",
      "picture", "product")
  /**
   * This one String adapter reads and writes id, title and product.
   */
  @JvmField val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")
  @JvmField val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
      emptySet(), "startDate")
  @JvmField val nullableBoaPictureModelAdapter: JsonAdapter<BoaPictureModel?> =
      moshi.adapter<BoaPictureModel?>(BoaPictureModel::class.java, emptySet(), "picture")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("EditionDataModel").append(')') }

  public override fun fromJson(reader: JsonReader): EditionDataModel {
    var id: String? = null
    var title: String? = null
    var startDate: Long? = null
    var picture: BoaPictureModel? = null
    var product: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A name that is not in options yields -1 and is left unread, so that branch skips both the
      // name and its value.
      when (reader.selectName(options)) {
        0 -> {
            id = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
            title = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("title", "title", reader)
        }
        2 -> {
             startDate = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startDate",
                 "startDate", reader)
        }
        3 -> {
             // Both a JSON null and an absent key leave picture null, with no error.
             picture = nullableBoaPictureModelAdapter.fromJson(reader)
        }
        4 -> {
             product = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("product", "product",
                 reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in constructor argument order, so if id and product are both missing, the
    // error names id.
    return EditionDataModel(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        startDate = startDate ?: throw Util.missingProperty("startDate", "startDate", reader),
        picture = picture,
        product = product ?: throw Util.missingProperty("product", "product", reader)
    )
  }

  /**
   * A null model is rejected; to write nullable values, callers must wrap the adapter with
   * nullSafe.
   */
  public override fun toJson(writer: JsonWriter, value_: EditionDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("startDate")
    longAdapter.toJson(writer, value_.startDate)
    writer.name("picture")
    nullableBoaPictureModelAdapter.toJson(writer, value_.picture)
    writer.name("product")
    stringAdapter.toJson(writer, value_.product)
    writer.endObject()
  }
}
