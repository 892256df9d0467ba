/*
 * Converts Impression objects to and from JSON objects with Moshi. fromJson reads the object's
 * fields in one pass, holding each value in a local nullable variable, and builds Impression only
 * after the object is closed, failing for any required field that never appeared. toJson writes
 * all nine keys in one fixed order. The four delegate adapters are looked up from the Moshi
 * instance once, at construction, and both directions share them.
 */
package fi.hs.android.analytics.personalization

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ImpressionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Impression>() {

  override fun toString(): String = "GeneratedJsonAdapter(" + "Impression" + ")"

  /**
   * The index of a name in this list is what selectName returns and what the branches in fromJson
   * match on, so reordering names here means reordering those branches too; note the JSON key is
   * "articleID" while the property is articleId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("articleID", "deviceTime",
      "type", "position", "positionInGroup", "click", "timeOnScreen", "hasAccessToArticle",
      "personalized")

  /**
   * A single Long adapter serves articleID, deviceTime and timeOnScreen, and the Boolean adapter
   * below likewise serves click, hasAccessToArticle and personalized.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(),
      "articleId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "type")

  /**
   * Int::class.javaObjectType asks for the boxed integer type, so a JSON null is read as null
   * here, which keeps position and positionInGroup optional.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "position")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "click")

  override fun fromJson(reader: JsonReader): Impression {
    // Every slot starts as null so that after the loop a null required field means its key was
    // never read.
    var articleId: Long? = null
    var deviceTime: Long? = null
    var type: String? = null
    var position: Int? = null
    var positionInGroup: Int? = null
    var click: Boolean? = null
    var timeOnScreen: Long? = null
    var hasAccessToArticle: Boolean? = null
    var personalized: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A required key whose value decodes to null fails at once with unexpectedNull, which is
        // given both the property name and the JSON key; if a key repeats, the last value wins.
        0 -> articleId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("articleId",
                "articleID", reader)
        1 -> deviceTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceTime",
                "deviceTime", reader)
        2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                reader)
        // No null check here, since position and positionInGroup may be null or missing in the
        // built Impression.
        3 -> position = nullableIntAdapter.fromJson(reader)
        4 -> positionInGroup = nullableIntAdapter.fromJson(reader)
        5 -> click = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("click", "click",
                reader)
        6 -> timeOnScreen = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeOnScreen",
                "timeOnScreen", reader)
        7 -> hasAccessToArticle = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("hasAccessToArticle", "hasAccessToArticle", reader)
        8 -> personalized = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("personalized", "personalized", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Required fields are checked in constructor-argument order, so only the first missing one is
    // reported; for example, an object holding only "type" fails on articleId.
    reader.endObject()
    return Impression(
        articleId = articleId ?: throw Util.missingProperty("articleId", "articleID", reader),
        deviceTime = deviceTime ?: throw Util.missingProperty("deviceTime", "deviceTime", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        position = position,
        positionInGroup = positionInGroup,
        click = click ?: throw Util.missingProperty("click", "click", reader),
        timeOnScreen = timeOnScreen ?: throw Util.missingProperty("timeOnScreen", "timeOnScreen",
            reader),
        hasAccessToArticle = hasAccessToArticle ?: throw
            Util.missingProperty("hasAccessToArticle", "hasAccessToArticle", reader),
        personalized = personalized ?: throw Util.missingProperty("personalized", "personalized",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Impression?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as in options, using the JSON spelling "articleID" for
    // articleId.
    writer.beginObject()
    writer.name("articleID")
    longAdapter.toJson(writer, value_.articleId)
    writer.name("deviceTime")
    longAdapter.toJson(writer, value_.deviceTime)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("position")
    nullableIntAdapter.toJson(writer, value_.position)
    writer.name("positionInGroup")
    nullableIntAdapter.toJson(writer, value_.positionInGroup)
    writer.name("click")
    booleanAdapter.toJson(writer, value_.click)
    writer.name("timeOnScreen")
    longAdapter.toJson(writer, value_.timeOnScreen)
    writer.name("hasAccessToArticle")
    booleanAdapter.toJson(writer, value_.hasAccessToArticle)
    writer.name("personalized")
    booleanAdapter.toJson(writer, value_.personalized)
    writer.endObject()
  }
}
