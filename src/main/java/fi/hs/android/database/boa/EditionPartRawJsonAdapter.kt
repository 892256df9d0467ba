/*
 * Reads and writes EditionPartRaw as a JSON object for Moshi. Names are matched through one
 * Options table, and fromJson's branches switch on each name's index in that table. Each field is
 * decoded by its own delegate adapter, taken from the Moshi instance at construction. Only type is
 * required; every other field accepts both null and absence. toJson writes all eight names in a
 * fixed order.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Adapter for Boa API edition sections JSON.
 */
class EditionPartRawJsonAdapter(moshi: Moshi) : JsonAdapter<EditionPartRaw>() {
  /**
   * The index in this list is the value selectName returns, so reordering the names requires
   * reordering the branches in fromJson to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "ad", "laneId", "title",
      "analyticsMetadata", "items", "color", "editorialBoardInfo")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableEditionAdAdapter: JsonAdapter<EditionAd?> =
      moshi.adapter(EditionAd::class.java, emptySet(), "ad")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "laneId")

  /**
   * Shared by title and color, since both are plain nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val nullableAnalyticsMetadataModelAdapter: JsonAdapter<AnalyticsMetadataModel?> =
      moshi.adapter(AnalyticsMetadataModel::class.java, emptySet(), "analyticsMetadata")

  private val nullableListOfSectionItemAdapter: JsonAdapter<List<SectionItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SectionItem::class.java),
          emptySet(), "items")

  private val nullableEditorialBoardInfoAdapter: JsonAdapter<EditorialBoardInfo?> =
      moshi.adapter(EditorialBoardInfo::class.java, emptySet(), "editorialBoardInfo")

  /**
   * Capacity 36 is the exact length of the result: 21 for the prefix, 14 for the class name and 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("EditionPartRaw").append(')')
  }

  override fun fromJson(reader: JsonReader): EditionPartRaw {
    reader.beginObject()
    var type: String? = null
    var ad: EditionAd? = null
    var laneId: Long? = null
    var title: String? = null
    var analyticsMetadata: AnalyticsMetadataModel? = null
    var items: List<SectionItem>? = null
    var color: String? = null
    var editorialBoardInfo: EditorialBoardInfo? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for type fails here with unexpectedNull, while an absent type is
          // caught only after the object ends, through missingProperty.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }
        1 -> {
          ad = nullableEditionAdAdapter.fromJson(reader)
        }
        2 -> {
          laneId = nullableLongAdapter.fromJson(reader)
        }
        3 -> {
          title = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
          analyticsMetadata = nullableAnalyticsMetadataModelAdapter.fromJson(reader)
        }
        5 -> {
          items = nullableListOfSectionItemAdapter.fromJson(reader)
        }
        6 -> {
          color = nullableStringAdapter.fromJson(reader)
        }
        7 -> {
          editorialBoardInfo = nullableEditorialBoardInfoAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value of the unknown name is skipped as well, so the loop resumes at the next
          // name.
          reader.skipValue()
        }
      }
    }
    // Fields absent from the object leave their locals null, which every field except type accepts
    // as is.
    reader.endObject()
    return EditionPartRaw(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        ad = ad,
        laneId = laneId,
        title = title,
        analyticsMetadata = analyticsMetadata,
        items = items,
        color = color,
        editorialBoardInfo = editorialBoardInfo
    )
  }

  override fun toJson(writer: JsonWriter, value: EditionPartRaw?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are written in the same order as the options table. Null-valued fields are passed to
    // their adapters rather than left out here.
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("ad")
    nullableEditionAdAdapter.toJson(writer, value.ad)
    writer.name("laneId")
    nullableLongAdapter.toJson(writer, value.laneId)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("analyticsMetadata")
    nullableAnalyticsMetadataModelAdapter.toJson(writer, value.analyticsMetadata)
    writer.name("items")
    nullableListOfSectionItemAdapter.toJson(writer, value.items)
    writer.name("color")
    nullableStringAdapter.toJson(writer, value.color)
    writer.name("editorialBoardInfo")
    nullableEditorialBoardInfoAdapter.toJson(writer, value.editorialBoardInfo)
    writer.endObject()
  }
}
