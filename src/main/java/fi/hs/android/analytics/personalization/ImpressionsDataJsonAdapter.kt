/*
 * Converts ImpressionsData to and from a JSON object with Moshi. fromJson matches each key against
 * options, reads the value with the adapter for its type into a nullable local, and builds
 * ImpressionsData only after the whole object is read, failing on any required field that never
 * appeared. toJson writes the thirteen fields in the order of options under their JSON names.
 * county, city and testGroup are the only optional fields; the other ten must be present and
 * non-null.
 */
package fi.hs.android.analytics.personalization

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.NullPointerException
import kotlin.Boolean
import kotlin.Long
import kotlin.String
import kotlin.collections.List

internal class ImpressionsDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ImpressionsData>() {
  /**
   * selectName returns the index of a key in this list, and the when branches in fromJson are
   * numbered to match, so the names must stay in this order; "profileID" and "visitID" differ in
   * case from the profileId and visitId properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("brand", "deviceTime",
      "profileID", "source", "platform", "impressions", "county", "city", "subscriptions",
      "loggedIn", "testGroup", "viewportSize", "visitID")

  /**
   * One adapter serves all six required String fields, not only brand.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "brand")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "deviceTime")

  private val listOfImpressionAdapter: JsonAdapter<List<Impression>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Impression::class.java),
      emptySet(), "impressions")

  /**
   * Serves county, city and testGroup, where a JSON null is accepted.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "county")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "subscriptions")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "loggedIn")

  /**
   * 37 is the exact length: 21 for the prefix, 15 for the class name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ImpressionsData").append(')') }

  override fun fromJson(reader: JsonReader): ImpressionsData {
    var brand: String? = null
    var deviceTime: Long? = null
    var profileId: String? = null
    var source: String? = null
    var platform: String? = null
    var impressions: List<Impression>? = null
    var county: String? = null
    var city: String? = null
    var subscriptions: List<String>? = null
    var loggedIn: Boolean? = null
    var testGroup: String? = null
    var viewportSize: String? = null
    var visitId: String? = null
    reader.beginObject()
    // A key given twice keeps its last value; a key not in options makes selectName return -1.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null on a required key fails at once through unexpectedNull, naming
        // both the property and the JSON key, while an absent key is only noticed after endObject.
        0 -> brand = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("brand", "brand",
            reader)
        1 -> deviceTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceTime",
            "deviceTime", reader)
        2 -> profileId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("profileId",
            "profileID", reader)
        3 -> source = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source",
            "source", reader)
        4 -> platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
            "platform", reader)
        5 -> impressions = listOfImpressionAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("impressions", "impressions", reader)
        // A JSON null and an absent key both leave county null.
        6 -> county = nullableStringAdapter.fromJson(reader)
        7 -> city = nullableStringAdapter.fromJson(reader)
        8 -> subscriptions = listOfStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("subscriptions", "subscriptions", reader)
        9 -> loggedIn = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("loggedIn",
            "loggedIn", reader)
        10 -> testGroup = nullableStringAdapter.fromJson(reader)
        11 -> viewportSize = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("viewportSize", "viewportSize", reader)
        12 -> visitId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("visitId",
            "visitID", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required locals still null here mean the key never appeared; for example, an object without
    // "visitID" throws missingProperty for visitId, while a missing county, city or testGroup
    // stays null.
    return ImpressionsData(
        brand = brand ?: throw Util.missingProperty("brand", "brand", reader),
        deviceTime = deviceTime ?: throw Util.missingProperty("deviceTime", "deviceTime", reader),
        profileId = profileId ?: throw Util.missingProperty("profileId", "profileID", reader),
        source = source ?: throw Util.missingProperty("source", "source", reader),
        platform = platform ?: throw Util.missingProperty("platform", "platform", reader),
        impressions = impressions ?: throw Util.missingProperty("impressions", "impressions",
            reader),
        county = county,
        city = city,
        subscriptions = subscriptions ?: throw Util.missingProperty("subscriptions",
            "subscriptions", reader),
        loggedIn = loggedIn ?: throw Util.missingProperty("loggedIn", "loggedIn", reader),
        testGroup = testGroup,
        viewportSize = viewportSize ?: throw Util.missingProperty("viewportSize", "viewportSize",
            reader),
        visitId = visitId ?: throw Util.missingProperty("visitId", "visitID", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ImpressionsData?) {
    // A null ImpressionsData throws before anything is written to the writer.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("brand")
    stringAdapter.toJson(writer, value_.brand)
    writer.name("deviceTime")
    longAdapter.toJson(writer, value_.deviceTime)
    writer.name("profileID")
    stringAdapter.toJson(writer, value_.profileId)
    writer.name("source")
    stringAdapter.toJson(writer, value_.source)
    writer.name("platform")
    stringAdapter.toJson(writer, value_.platform)
    writer.name("impressions")
    listOfImpressionAdapter.toJson(writer, value_.impressions)
    writer.name("county")
    nullableStringAdapter.toJson(writer, value_.county)
    writer.name("city")
    nullableStringAdapter.toJson(writer, value_.city)
    writer.name("subscriptions")
    listOfStringAdapter.toJson(writer, value_.subscriptions)
    writer.name("loggedIn")
    booleanAdapter.toJson(writer, value_.loggedIn)
    writer.name("testGroup")
    nullableStringAdapter.toJson(writer, value_.testGroup)
    writer.name("viewportSize")
    stringAdapter.toJson(writer, value_.viewportSize)
    writer.name("visitID")
    stringAdapter.toJson(writer, value_.visitId)
    writer.endObject()
  }
}
