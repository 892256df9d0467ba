/*
 * Converts WebViewPage to and from JSON with Moshi. fromJson matches each key against options,
 * reads the value through one of the three delegate adapters built in the constructor, and then
 * builds the page in one of two ways. If topBarWidgets was present it calls the plain constructor;
 * otherwise it calls the defaults constructor, which is found by reflection once and kept in
 * constructorRef. toJson writes all six fields back in a fixed order.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import fi.hs.android.common.api.config.RemoteConfig
import java.lang.reflect.Constructor

public class WebViewPageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WebViewPage>() {
  /**
   * The order of these names sets the index that selectName returns, and the when branches in
   * fromJson rely on it, so the two must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "description", "id",
      "topBarWidgets", "splitTestVariant", "url")

  /**
   * Shared by name, id and url; a JSON null read through it comes back as null and is turned into
   * an unexpectedNull error at each call site.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * Shared by description and splitTestVariant, which keep a JSON null as null instead of failing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "description")

  private val listOfTopBarWidgetAdapter: JsonAdapter<List<RemoteConfig.Page.TopBarWidget>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RemoteConfig.Page.TopBarWidget::class.java), emptySet(), "topBarWidgets")

  /**
   * Looked up on the first fromJson call that lacks topBarWidgets and reused after that; if two
   * threads race, the lookup just runs twice and both get an equal constructor.
   */
  @Volatile
  private var constructorRef: Constructor<WebViewPage>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("WebViewPage").append(')') }

  override fun fromJson(reader: JsonReader): WebViewPage {
    var name: String? = null
    var description: String? = null
    var id: String? = null
    var topBarWidgets: List<RemoteConfig.Page.TopBarWidget>? = null
    var splitTestVariant: String? = null
    var url: String? = null
    // A set bit tells the defaults constructor to use that parameter's default; it starts with all
    // bits set (-1), and only bit 3 (value 8, topBarWidgets, the fourth parameter) is ever
    // cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // When a key appears more than once, the last value read wins.
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> {
          description = nullableStringAdapter.fromJson(reader)
        }
        2 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        3 -> {
          // A JSON null is rejected even though this field has a default, because only leaving the
          // key out uses the default.
          topBarWidgets = listOfTopBarWidgetAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("topBarWidgets", "topBarWidgets", reader)
          // topBarWidgets was given, so its default value is not needed
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          splitTestVariant = nullableStringAdapter.fromJson(reader)
        }
        5 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, with topBarWidgets present mask0 is -1 and 0xfffffff7, which is 0xfffffff7, so
    // this branch runs; without it mask0 stays -1 and the reflective branch runs.
    if (mask0 == 0xfffffff7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return WebViewPage(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        description = description,
        id = id ?: throw Util.missingProperty("id", "id", reader),
        topBarWidgets = topBarWidgets as List<RemoteConfig.Page.TopBarWidget>,
        splitTestVariant = splitTestVariant,
        url = url ?: throw Util.missingProperty("url", "url", reader),
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<WebViewPage> = constructorRef ?:
          WebViewPage::class.java.getDeclaredConstructor(String::class.java,
              String::class.java,
          String::class.java, List::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      // A missing name, id or url throws before the call, and topBarWidgets, still null here, is
      // replaced by its default because its mask bit is set.
      val localResult = localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
      description,
          id ?: throw Util.missingProperty("id", "id", reader),
      topBarWidgets,
          splitTestVariant,
          url ?: throw Util.missingProperty("url", "url", reader)
      ,
          mask0,
          /*DefaultConstructorMarker*/null)
      return localResult
    }
  }

  override fun toJson(writer: JsonWriter, value: WebViewPage?) {
    // Null is thrown on instead of being written as JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in this fixed order, whatever order fromJson read them in.
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("topBarWidgets")
    listOfTopBarWidgetAdapter.toJson(writer, value.topBarWidgets)
    writer.name("splitTestVariant")
    nullableStringAdapter.toJson(writer, value.splitTestVariant)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.endObject()
  }
}
