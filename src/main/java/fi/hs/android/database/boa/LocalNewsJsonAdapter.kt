/*
 * Converts LocalNews to and from JSON, using one adapter per field type from Moshi, with title and
 * color sharing the String adapter. fromJson reads the object key by key into locals and records
 * in a bit mask whether the two defaulted properties, laneItems and includeLogo, were present. If
 * both were present, it calls the primary constructor directly. Otherwise it looks up the
 * synthetic defaults constructor once, caches it, and passes the mask so that absent properties
 * take their defaults. toJson writes all six names in declaration order.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class LocalNewsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LocalNews>() {
    /**
     * The index that selectName returns drives the when below, and the mask bits follow
     * constructor parameter positions, which here match these indices for laneItems (1) and
     * includeLogo (4).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "laneItems",
        "contentTag", "color", "includeLogo", "resolutionInfo")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "title")

    private val listOfLaneItemWrapperAdapter: JsonAdapter<List<LaneItemWrapper>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, LaneItemWrapper::class.java),
            emptySet(), "laneItems")

    private val nullableTagModelAdapter: JsonAdapter<TagModel?> = moshi.adapter(TagModel::class.java,
        emptySet(), "contentTag")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "includeLogo")

    private val resolutionInfoAdapter: JsonAdapter<LocalNews.ResolutionInfo> =
        moshi.adapter(LocalNews.ResolutionInfo::class.java, emptySet(), "resolutionInfo")

    /**
     * Filled on first use by the reflective path and then reused; concurrent first calls may each
     * look the constructor up and store the same result.
     */
    @Volatile
    private var constructorRef: Constructor<LocalNews>? = null

    override fun fromJson(reader: JsonReader): LocalNews {
        // Bits of defaulted properties are cleared once read; any left set make the
        // synthetic constructor apply the defaults.
        var mask: Int = -1
        var title: String? = null
        var laneItems: List<LaneItemWrapper>? = null
        var contentTag: TagModel? = null
        var color: String? = null
        // False is only a placeholder: if the key is absent, its mask bit stays set and the
        // constructor's default replaces this value.
        var includeLogo: Boolean = false
        var resolutionInfo: LocalNews.ResolutionInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                1 -> {
                    laneItems = listOfLaneItemWrapperAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("laneItems", "laneItems", reader)
                    // Clears bit 1 (value 2), the laneItems parameter position.
                    mask = mask and 0xfffffffd.toInt()
                }

                2 -> {
                    // A JSON null is accepted as is, and no mask bit is cleared for this key.
                    contentTag = nullableTagModelAdapter.fromJson(reader)
                }

                3 -> color = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("color", "color", reader)
                4 -> {
                    includeLogo = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("includeLogo", "includeLogo", reader)
                    // Clears bit 4 (value 16), the includeLogo parameter position.
                    mask = mask and 0xffffffef.toInt()
                }

                5 -> resolutionInfo = resolutionInfoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("resolutionInfo", "resolutionInfo", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffed has every bit set except 2 and 16, which means both defaulted keys were read.
        // For example, an object without includeLogo ends with mask 0xfffffffd, so it takes the
        // reflective path and includeLogo gets its default.
        if (mask == 0xffffffed.toInt()) {
            return LocalNews(
                title = title ?: throw Util.missingProperty("title", "title", reader),
                laneItems = laneItems as List<LaneItemWrapper>,
                contentTag = contentTag,
                color = color ?: throw Util.missingProperty("color", "color", reader),
                includeLogo = includeLogo,
                resolutionInfo = resolutionInfo ?: throw Util.missingProperty("resolutionInfo",
                    "resolutionInfo", reader)
            )
        } else {
            // The parameter list is the six property types, then the Int mask, then the marker
            // type that Kotlin appends to a defaults constructor.
            val localConstructor = constructorRef
                    ?: LocalNews::class.java.getDeclaredConstructor(String::class.java,
                        List::class.java, TagModel::class.java, String::class.java,
                        Boolean::class.javaPrimitiveType, LocalNews.ResolutionInfo::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { constructorRef = it }
            // Required properties are still checked for absence before the call. laneItems may be
            // null here, because its set bit tells the constructor to use the default instead. The
            // trailing null fills the marker parameter.
            return localConstructor.newInstance(
                title ?: throw Util.missingProperty("title", "title", reader),
                laneItems, contentTag, color ?: throw Util.missingProperty("color", "color", reader),
                includeLogo, resolutionInfo
                        ?: throw Util.missingProperty("resolutionInfo", "resolutionInfo", reader),
                mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LocalNews?) {
        if (value_ == null) {
            // Null is refused rather than written; callers needing nullable output must wrap the
            // adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("laneItems")
        listOfLaneItemWrapperAdapter.toJson(writer, value_.laneItems)
        writer.name("contentTag")
        nullableTagModelAdapter.toJson(writer, value_.contentTag)
        writer.name("color")
        stringAdapter.toJson(writer, value_.color)
        writer.name("includeLogo")
        booleanAdapter.toJson(writer, value_.includeLogo)
        writer.name("resolutionInfo")
        resolutionInfoAdapter.toJson(writer, value_.resolutionInfo)
        writer.endObject()
    }

    /**
     * 31 is the exact result length: 21 prefix characters, 9 for LocalNews and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("LocalNews").append(')') }
}
