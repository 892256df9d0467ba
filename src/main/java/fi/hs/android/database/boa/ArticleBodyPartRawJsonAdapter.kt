/*
 * Converts ArticleBodyPartRaw objects to and from JSON with Moshi's streaming reader and writer.
 * Each property goes through a delegate adapter that the constructor fetches from the given Moshi
 * instance. fromJson matches keys by their index in options, holds each value in a local variable,
 * and builds the object once the JSON object closes; only "type" is required. toJson writes all
 * eighteen names in a fixed order. Nested body and listContent lists go through a Moshi list
 * adapter of ArticleBodyPartRaw, so nested parts are read and written recursively.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ArticleBodyPartRawJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ArticleBodyPartRaw>() {
  /**
   * selectName returns a key's position in this list, and the when branches in fromJson depend on
   * that position, so reordering or inserting a name here shifts every branch below it. A key not
   * in the list yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "content", "crumbs",
      "title", "body", "img", "video", "alignment", "src", "width", "height", "level",
      "quoteType", "listContent", "listType", "iframeUrl", "text", "label")

  /**
   * Only "type" uses this non-null adapter; the last argument names the property for Moshi's
   * diagnostics.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * One instance serves every optional string property, from content through label.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "content")

  private val nullableListOfCrumbModelAdapter: JsonAdapter<List<CrumbModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CrumbModel::class.java),
      emptySet(), "crumbs")

  /**
   * body and listContent share this adapter, which handles each nested element with the
   * ArticleBodyPartRaw adapter Moshi resolves.
   */
  private val nullableListOfArticleBodyPartRawAdapter:
      JsonAdapter<List<ArticleBodyPartRaw>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, ArticleBodyPartRaw::class.java), emptySet(),
      "body")

  private val nullableBoaPictureModelAdapter: JsonAdapter<BoaPictureModel?> =
      moshi.adapter(BoaPictureModel::class.java, emptySet(), "img")

  private val nullableVideoModelAdapter: JsonAdapter<VideoModel?> =
      moshi.adapter(VideoModel::class.java, emptySet(), "video")

  /**
   * javaObjectType asks for the boxed Integer adapter, which can return null; Int::class.java
   * would give the primitive adapter. width, height and level share it.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "width")

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("ArticleBodyPartRaw").append(')')
  }

  /**
   * If a key appears twice, the later value overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): ArticleBodyPartRaw {
    var type: String? = null
    var content: String? = null
    var crumbs: List<CrumbModel>? = null
    var title: String? = null
    var body: List<ArticleBodyPartRaw>? = null
    var img: BoaPictureModel? = null
    var video: VideoModel? = null
    var alignment: String? = null
    var src: String? = null
    var width: Int? = null
    var height: Int? = null
    var level: Int? = null
    var quoteType: String? = null
    var listContent: List<ArticleBodyPartRaw>? = null
    var listType: String? = null
    var iframeUrl: String? = null
    var text: String? = null
    var label: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for "type" fails here with unexpectedNull, while a missing
          // "type" fails later with missingProperty.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        1 -> content = nullableStringAdapter.fromJson(reader)
        2 -> crumbs = nullableListOfCrumbModelAdapter.fromJson(reader)
        3 -> title = nullableStringAdapter.fromJson(reader)
        4 -> body = nullableListOfArticleBodyPartRawAdapter.fromJson(reader)
        5 -> img = nullableBoaPictureModelAdapter.fromJson(reader)
        6 -> video = nullableVideoModelAdapter.fromJson(reader)
        7 -> alignment = nullableStringAdapter.fromJson(reader)
        8 -> src = nullableStringAdapter.fromJson(reader)
        9 -> width = nullableIntAdapter.fromJson(reader)
        10 -> height = nullableIntAdapter.fromJson(reader)
        11 -> level = nullableIntAdapter.fromJson(reader)
        12 -> quoteType = nullableStringAdapter.fromJson(reader)
        13 -> listContent = nullableListOfArticleBodyPartRawAdapter.fromJson(reader)
        14 -> listType = nullableStringAdapter.fromJson(reader)
        15 -> iframeUrl = nullableStringAdapter.fromJson(reader)
        16 -> text = nullableStringAdapter.fromJson(reader)
        17 -> label = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every property except type falls back to null, e.g. {"type":"p","foo":1} gives type "p" with
    // all other fields null.
    return ArticleBodyPartRaw(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        content = content,
        crumbs = crumbs,
        title = title,
        body = body,
        img = img,
        video = video,
        alignment = alignment,
        src = src,
        width = width,
        height = height,
        level = level,
        quoteType = quoteType,
        listContent = listContent,
        listType = listType,
        iframeUrl = iframeUrl,
        text = text,
        label = label
    )
  }

  /**
   * A null value is rejected rather than written as JSON null; callers needing that wrap this
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: ArticleBodyPartRaw?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Nulls are passed to the delegates as well, so whether null pairs appear in the output
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("content")
    nullableStringAdapter.toJson(writer, value.content)
    writer.name("crumbs")
    nullableListOfCrumbModelAdapter.toJson(writer, value.crumbs)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("body")
    nullableListOfArticleBodyPartRawAdapter.toJson(writer, value.body)
    writer.name("img")
    nullableBoaPictureModelAdapter.toJson(writer, value.img)
    writer.name("video")
    nullableVideoModelAdapter.toJson(writer, value.video)
    writer.name("alignment")
    nullableStringAdapter.toJson(writer, value.alignment)
    writer.name("src")
    nullableStringAdapter.toJson(writer, value.src)
    writer.name("width")
    nullableIntAdapter.toJson(writer, value.width)
    writer.name("height")
    nullableIntAdapter.toJson(writer, value.height)
    writer.name("level")
    nullableIntAdapter.toJson(writer, value.level)
    writer.name("quoteType")
    nullableStringAdapter.toJson(writer, value.quoteType)
    writer.name("listContent")
    nullableListOfArticleBodyPartRawAdapter.toJson(writer, value.listContent)
    writer.name("listType")
    nullableStringAdapter.toJson(writer, value.listType)
    writer.name("iframeUrl")
    nullableStringAdapter.toJson(writer, value.iframeUrl)
    writer.name("text")
    nullableStringAdapter.toJson(writer, value.text)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value.label)
    writer.endObject()
  }
}
