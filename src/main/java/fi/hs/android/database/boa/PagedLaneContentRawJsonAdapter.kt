/*
 * Reads and writes PagedLaneContentRaw. issues is required, while analyticsMetadata and next are
 * optional and tracked in mask0. fromJson uses the direct constructor when both optional keys were
 * present and the cached reflective defaults constructor otherwise. toJson writes all three keys.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import fi.hs.android.common.api.model.RawIssue
import java.lang.reflect.Constructor

class PagedLaneContentRawJsonAdapter(moshi: Moshi) : JsonAdapter<PagedLaneContentRaw>() {
  private val options: JsonReader.Options = JsonReader.Options.of("issues", "analyticsMetadata", "next")

  /**
   * Each element is parsed by whatever adapter this Moshi resolves for RawIssue;
   * issueJsonAdapterFactory builds one that picks the subtype by the type label.
   */
  private val listOfRawIssueAdapter: JsonAdapter<List<RawIssue>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RawIssue::class.java), emptySet(), "issues")

  private val nullableAnalyticsMetadataModelAdapter: JsonAdapter<AnalyticsMetadataModel?> =
      moshi.adapter(AnalyticsMetadataModel::class.java, emptySet(), "analyticsMetadata")

  /**
   * Uses the boxed Int type, so both JSON null and an absent key leave next null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "next")

  @Volatile
  private var constructorRef: Constructor<PagedLaneContentRaw>? = null

  /**
   * 41 = 21 + 19 for PagedLaneContentRaw + 1.
   */
  override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(").append("PagedLaneContentRaw").append(')')
  }

  override fun fromJson(reader: JsonReader): PagedLaneContentRaw {
    // issues has no bit; bit 1 is analyticsMetadata and bit 2 is next.
    var mask0 = -1
    var issues: List<RawIssue>? = null
    var analyticsMetadata: AnalyticsMetadataModel? = null
    var next: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // JSON null for issues throws at once; an absent key fails after endObject.
        0 -> issues = listOfRawIssueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issues", "issues", reader)
        1 -> {
          analyticsMetadata = nullableAnalyticsMetadataModelAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 1).inv()
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          // JSON null clears the bit and yields null, the same as the default.
          next = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff9 is -1 with bits 1 and 2 cleared, so both optional keys were present.
    if (mask0 == 0xfffffff9.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PagedLaneContentRaw(
          issues = issues ?: throw Util.missingProperty("issues", "issues", reader),
          analyticsMetadata = analyticsMetadata,
          next = next
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<PagedLaneContentRaw> = this.constructorRef ?: PagedLaneContentRaw::class.java.getDeclaredConstructor(List::class.java, AnalyticsMetadataModel::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: {"issues": []} leaves mask0 at -1, so analyticsMetadata and next take their null
      // defaults. The check for missing issues runs before the call.
      return localConstructor.newInstance(
          issues ?: throw Util.missingProperty("issues", "issues", reader),
          analyticsMetadata,
          next,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Null input throws; every key is written, with nulls subject to the writer's serializeNulls
   * setting.
   */
  override fun toJson(writer: JsonWriter, value_: PagedLaneContentRaw?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("issues")
    listOfRawIssueAdapter.toJson(writer, value_.issues)
    writer.name("analyticsMetadata")
    nullableAnalyticsMetadataModelAdapter.toJson(writer, value_.analyticsMetadata)
    writer.name("next")
    nullableIntAdapter.toJson(writer, value_.next)
    writer.endObject()
  }
}
