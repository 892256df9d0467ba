/*
 * Converts EditionCoverModel to and from a JSON object with eight keys, using delegate adapters
 * taken from the Moshi given to the constructor. fromJson reads the keys in any order into
 * nullable locals and skips unknown keys. It builds the model only after endObject, so an explicit
 * null in a required field fails as soon as it is read, while an absent required field fails only
 * at the end. startDate and picture are the only properties allowed to stay null. toJson writes
 * every property in one fixed order.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EditionCoverModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EditionCoverModel>() {
  /**
   * The position of each name here is the index that selectName returns in fromJson: "id" is 0 and
   * "picture" is 7. Adding or reordering a name means renumbering the when branches to match.
   */
  @JvmField val options: JsonReader.Options = JsonReader.Options.of("id", "startDate", "hardPaywall",
      "title", "subtitles", "name", "date", "picture")
  @JvmField val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
      emptySet(), "id")
  /**
   * Uses the boxed Long type, because startDate is the one numeric property whose value may be
   * null.
   */
  @JvmField val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType,
      emptySet(), "startDate")
  @JvmField val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "hardPaywall")
  /**
   * This one String adapter reads and writes title, name and date.
   */
  @JvmField val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "title")
  @JvmField val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "subtitles")
  @JvmField val nullableBoaPictureModelAdapter: JsonAdapter<BoaPictureModel?> =
      moshi.adapter<BoaPictureModel?>(BoaPictureModel::class.java, emptySet(), "picture")

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("EditionCoverModel").append(')') }

  public override fun fromJson(reader: JsonReader): EditionCoverModel {
    var id: Long? = null
    var startDate: Long? = null
    var hardPaywall: Boolean? = null
    var title: String? = null
    var subtitles: List<String>? = null
    var name: String? = null
    var date: String? = null
    var picture: BoaPictureModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of a matching name in options, or -1 for any other name. It
      // consumes the name only on a match, which is why the -1 branch calls skipName before
      // skipValue.
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null in a required field fails here, and the exception names both the
            // property and the JSON key.
            id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
            // There is no null check, so startDate stays null both when its key is absent and when
            // its value is JSON null; picture below behaves the same way.
            startDate = nullableLongAdapter.fromJson(reader)
        }
        2 -> {
            hardPaywall = booleanAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("hardPaywall", "hardPaywall", reader)
        }
        3 -> {
            title = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("title", "title", reader)
        }
        4 -> {
            subtitles = listOfStringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("subtitles", "subtitles", reader)
        }
        5 -> {
            name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        6 -> {
            date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
        }
        7 -> {
             picture = nullableBoaPictureModelAdapter.fromJson(reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any required local that is still null was never present in the object. The checks run in
    // argument order, so an object holding only "id" and "title" fails on hardPaywall first.
    return EditionCoverModel(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        startDate = startDate,
        hardPaywall = hardPaywall ?: throw Util.missingProperty("hardPaywall", "hardPaywall", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        subtitles = subtitles ?: throw Util.missingProperty("subtitles", "subtitles", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        date = date ?: throw Util.missingProperty("date", "date", reader),
        picture = picture,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: EditionCoverModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes every property in the same order as options; startDate and picture are passed to
    // their nullable adapters even when null.
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("startDate")
    nullableLongAdapter.toJson(writer, value_.startDate)
    writer.name("hardPaywall")
    booleanAdapter.toJson(writer, value_.hardPaywall)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("subtitles")
    listOfStringAdapter.toJson(writer, value_.subtitles)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("date")
    stringAdapter.toJson(writer, value_.date)
    writer.name("picture")
    nullableBoaPictureModelAdapter.toJson(writer, value_.picture)
    writer.endObject()
  }
}
