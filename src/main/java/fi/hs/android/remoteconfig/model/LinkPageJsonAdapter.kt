/*
 * Reads and writes LinkPage as a JSON object with six keys. Required strings fail when they are
 * null or missing, and the nullable strings are taken as they come. Only topBarWidgets has a
 * default, so the bit mask tracks only that field. The mask then decides between the primary
 * constructor and a cached reflective defaults constructor.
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

class LinkPageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LinkPage>() {
    /**
     * The order of these names sets the indexes matched in fromJson: 0 name, 1 description, 2 id,
     * 3 topBarWidgets, 4 splitTestVariant, 5 url.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "description", "id",
            "topBarWidgets", "splitTestVariant", "url")

    /**
     * name, id and url share this adapter. description and splitTestVariant share
     * nullableStringAdapter.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "description")

    private val listOfTopBarWidgetAdapter: JsonAdapter<List<RemoteConfig.Page.TopBarWidget>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RemoteConfig.Page.TopBarWidget::class.java),
                emptySet(), "topBarWidgets")

    @Volatile
    private var constructorRef: Constructor<LinkPage>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LinkPage)"

    override fun fromJson(reader: JsonReader): LinkPage {
        // Bit 3 marks topBarWidgets, the fourth constructor parameter. Reading it gives -1 and
        // 8.inv(), which is -9.
        var mask0 = -1
        var name: String? = null
        var description: String? = null
        var id: String? = null
        var topBarWidgets: List<RemoteConfig.Page.TopBarWidget>? = null
        var splitTestVariant: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null throws unexpectedNull at once. A key that never appears is
                    // caught after the loop by missingProperty.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                            reader)
                }
                1 -> {
                    // A JSON null is accepted here, and a missing key leaves the value null.
                    description = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                3 -> {
                    topBarWidgets = listOfTopBarWidgetAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("topBarWidgets", "topBarWidgets", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    splitTestVariant = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                            reader)
                }
            }
        }
        reader.endObject()
        // A mask of -9 means topBarWidgets was read as non-null, so the cast below succeeds.
        if (mask0 == -9) {
            return LinkPage(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                description = description,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                topBarWidgets = topBarWidgets as List<RemoteConfig.Page.TopBarWidget>,
                splitTestVariant = splitTestVariant,
                url = url ?: throw Util.missingProperty("url", "url", reader)
            )
        } else {
            // The parameter types follow the declaration order, then the int mask, then the
            // defaults marker. The lookup is cached, as in the other generated adapters.
            val localConstructor: Constructor<LinkPage> = this.constructorRef ?:
            LinkPage::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, List::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            // topBarWidgets is passed as null with bit 3 still set, so the constructor uses
            // emptyList(). Required fields are still checked here.
            return localConstructor.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
                description,
                id ?: throw Util.missingProperty("id", "id", reader),
                topBarWidgets,
                splitTestVariant,
                url ?: throw Util.missingProperty("url", "url", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, page: LinkPage?) {
        if (page == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All six keys are always written in a fixed order. Null description or splitTestVariant
        // values go through nullableStringAdapter, so the writer's null settings decide how they
        // appear.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, page.name)
        writer.name("description")
        nullableStringAdapter.toJson(writer, page.description)
        writer.name("id")
        stringAdapter.toJson(writer, page.id)
        writer.name("topBarWidgets")
        listOfTopBarWidgetAdapter.toJson(writer, page.topBarWidgets)
        writer.name("splitTestVariant")
        nullableStringAdapter.toJson(writer, page.splitTestVariant)
        writer.name("url")
        stringAdapter.toJson(writer, page.url)
        writer.endObject()
    }
}
