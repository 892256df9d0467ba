/*
 * Converts AnalyticsMetadataModel to and from JSON, reading each known key with a delegate adapter
 * for its type and skipping any other key. fromJson collects values into locals and clears one bit
 * of _mask for each defaulted property it reads. It then calls the constructor directly, or, if
 * some defaulted key was absent, calls the defaults constructor found by reflection and cached in
 * constructorRef. toJson names all fifteen keys in a fixed order, using the same JSON names that
 * options matches.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AnalyticsMetadataModelJsonAdapter(moshi: Moshi) :
  JsonAdapter<AnalyticsMetadataModel>() {

  /**
   * selectName returns the index of the matched name in this list, so this order fixes the case
   * numbers in fromJson; JSON keys such as pageID, themetags and nodeID differ in case from the
   * property names.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pageType",
      "pageTitle", "category", "fullCategory", "pageVariant", "pageID",
      "publishedDate", "themetags", "contentLength", "author", "paywallStatus",
      "fullUrl", "audienceProjectSectionIdAndroid", "nodeID", "tagID")

  /**
   * Serves only pageType and pageTitle, the two required properties; fromJson turns a null from it
   * into an unexpectedNull error.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "pageType")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "category")

  /**
   * Uses the boxed Long class so that a null can come back for pageId, publishedDate, nodeId and
   * tagId; the Int adapter below does the same for contentLength.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "pageId")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "contentLength")

  /**
   * Filled on first use of the defaults path; concurrent first calls may each look the constructor
   * up, and being volatile makes the stored reference visible to other threads.
   */
  @Volatile private var constructorRef: Constructor<AnalyticsMetadataModel>? =
      null

  override fun toString(): String = buildString(44) {
    append("GeneratedJsonAdapter(").append("AnalyticsMetadataModel").append(')')
  }

  @Suppress("DEPRECATION", "LocalVariableName", "ReturnCount")
  override fun fromJson(reader: JsonReader): AnalyticsMetadataModel {
    reader.beginObject()
    // Starts with every bit set; bit n, for n from 4 to 14, stays set until option n, a property
    // with a default, has been read, and tells the defaults constructor to use that default.
    // Options 0 to 3 clear no bit, so an absent category or fullCategory is passed as null.
    var _mask = -1
    var pageType: String? = null
    var pageTitle: String? = null
    var category: String? = null
    var fullCategory: String? = null
    var pageVariant: String? = null
    var pageId: Long? = null
    var publishedDate: Long? = null
    var themeTags: String? = null
    var contentLength: Int? = null
    var author: String? = null
    var paywallStatus: String? = null
    var fullUrl: String? = null
    var audienceProjectSectionIdAndroid: String? = null
    var nodeId: Long? = null
    var tagId: Long? = null
    // A key repeated within the object overwrites the earlier value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          pageType = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("pageType", "pageType", reader)
        }

        1 -> {
          pageTitle = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("pageTitle", "pageTitle", reader)
        }

        2 -> {
          category = nullableStringAdapter.fromJson(reader)
        }

        3 -> {
          fullCategory = nullableStringAdapter.fromJson(reader)
        }

        4 -> {
          pageVariant = nullableStringAdapter.fromJson(reader)
          // Clears the bit even when the value read is null, so an explicit JSON null stays null
          // instead of taking the default.
          _mask = _mask and 0x10.inv()
        }

        5 -> {
          pageId = nullableLongAdapter.fromJson(reader)
          _mask = _mask and 0x20.inv()
        }

        6 -> {
          publishedDate = nullableLongAdapter.fromJson(reader)
          _mask = _mask and 0x40.inv()
        }

        7 -> {
          themeTags = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 0x80.inv()
        }

        8 -> {
          contentLength = nullableIntAdapter.fromJson(reader)
          _mask = _mask and 0x100.inv()
        }

        9 -> {
          author = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 0x200.inv()
        }

        10 -> {
          paywallStatus = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 0x400.inv()
        }

        11 -> {
          fullUrl = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 0x800.inv()
        }

        12 -> {
          audienceProjectSectionIdAndroid = nullableStringAdapter.fromJson(
              reader)
          _mask = _mask and 0x1000.inv()
        }

        13 -> {
          nodeId = nullableLongAdapter.fromJson(reader)
          _mask = _mask and 0x2000.inv()
        }

        14 -> {
          tagId = nullableLongAdapter.fromJson(reader)
          _mask = _mask and 0x4000.inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The object is fully consumed before the required checks, so a missing pageType or pageTitle
    // is reported only after the closing brace.
    reader.endObject()
    // -32753 is -1 with bits 4 to 14 (0x7FF0) cleared, meaning every defaulted key was present. An
    // object lacking only tagID leaves 0x4000 set, giving -16369, so the reflective path runs and
    // tagId takes its default.
    if (_mask == -32753) {
      // All parameters with defaults are set, invoke the constructor directly
      return AnalyticsMetadataModel(
          pageType = pageType ?: throw Util.missingProperty("pageType",
              "pageType", reader),
          pageTitle = pageTitle ?: throw Util.missingProperty("pageTitle",
              "pageTitle", reader),
          category = category,
          fullCategory = fullCategory,
          pageVariant = pageVariant,
          pageId = pageId,
          publishedDate = publishedDate,
          themeTags = themeTags,
          contentLength = contentLength,
          author = author,
          paywallStatus = paywallStatus,
          fullUrl = fullUrl,
          audienceProjectSectionIdAndroid = audienceProjectSectionIdAndroid,
          nodeId = nodeId,
          tagId = tagId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          AnalyticsMetadataModel::class.java.getDeclaredConstructor(String::class.java,
               String::class.java, String::class.java, String::class.java,
               String::class.java, Long::class.javaObjectType,
               Long::class.javaObjectType, String::class.java,
               Int::class.javaObjectType, String::class.java,
               String::class.java, String::class.java, String::class.java,
               Long::class.javaObjectType, Long::class.javaObjectType,
               Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
      // Arguments must follow the parameter types given to getDeclaredConstructor: the fifteen
      // properties, then the mask as a primitive int, then null for the marker parameter.
      return localConstructor.newInstance(
          pageType ?: throw Util.missingProperty("pageType", "pageType", reader),
          pageTitle ?: throw Util.missingProperty("pageTitle", "pageTitle",
              reader),
          category,
          fullCategory,
          pageVariant,
          pageId,
          publishedDate,
          themeTags,
          contentLength,
          author,
          paywallStatus,
          fullUrl,
          audienceProjectSectionIdAndroid,
          nodeId,
          tagId,
          _mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AnalyticsMetadataModel?):
      Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pageType")
    stringAdapter.toJson(writer, value_.pageType)
    writer.name("pageTitle")
    stringAdapter.toJson(writer, value_.pageTitle)
    writer.name("category")
    nullableStringAdapter.toJson(writer, value_.category)
    writer.name("fullCategory")
    nullableStringAdapter.toJson(writer, value_.fullCategory)
    writer.name("pageVariant")
    nullableStringAdapter.toJson(writer, value_.pageVariant)
    writer.name("pageID")
    nullableLongAdapter.toJson(writer, value_.pageId)
    writer.name("publishedDate")
    nullableLongAdapter.toJson(writer, value_.publishedDate)
    writer.name("themetags")
    nullableStringAdapter.toJson(writer, value_.themeTags)
    writer.name("contentLength")
    nullableIntAdapter.toJson(writer, value_.contentLength)
    writer.name("author")
    nullableStringAdapter.toJson(writer, value_.author)
    writer.name("paywallStatus")
    nullableStringAdapter.toJson(writer, value_.paywallStatus)
    writer.name("fullUrl")
    nullableStringAdapter.toJson(writer, value_.fullUrl)
    writer.name("audienceProjectSectionIdAndroid")
    nullableStringAdapter.toJson(writer, value_.audienceProjectSectionIdAndroid)
    writer.name("nodeID")
    nullableLongAdapter.toJson(writer, value_.nodeId)
    writer.name("tagID")
    nullableLongAdapter.toJson(writer, value_.tagId)
    writer.endObject()
  }
}
