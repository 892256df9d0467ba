/*
 * Converts AdMetadataModel to and from a JSON object with Moshi, mapping JSON keys such as
 * ad_site_name and leikiKeywords onto the model's properties. The constructor resolves one
 * delegate adapter per value type. fromJson reads keys in any order through the options table,
 * then builds the model with the primary constructor, or through a cached reflective defaults
 * constructor when disableAds was absent. toJson writes the same keys back in the fixed order of
 * the options table. The only state kept between calls is that cached constructor.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdMetadataModelJsonAdapter(moshi: Moshi) : JsonAdapter<AdMetadataModel>() {

    /**
     * Each name's position in this list is the index selectName returns, and the when branches in
     * fromJson depend on it, so reordering or inserting a name shifts every branch; for example,
     * index 16 is leikiKeywords, which fills leiki.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ad_site_name", "ad_page_category",
            "page_fullcategory", "ad_page_subcategory", "ad_tags", "ad_disable_ads", "disableAds",
            "ad_context", "ad_wallpaper_allowed", "page_type", "page_id", "page_title",
            "page_content_length", "page_author", "page_variant", "page_has_video", "leikiKeywords")

    /**
     * Shared by every non-null string property; reading a JSON null through it yields null, which
     * fromJson turns into an unexpectedNull error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "site")

    /**
     * Used for properties that may be null or absent in the JSON; both cases leave the value null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
            String::class.java, emptySet(), "pageFullCategory")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter<List<String>>(
            Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "tags")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "disableAds")

    /**
     * javaObjectType gives the boxed Long so a JSON null can be held; the Int adapter below does
     * the same.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType,
            emptySet(), "page_id")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "page_content_length")

    private val nullableLeikiModelAdapter: JsonAdapter<LeikiModel?> =
            moshi.adapter<LeikiModel?>(LeikiModel::class.java, emptySet(), "leiki")

    /**
     * Holds the defaults constructor after its first reflective lookup so later decodes skip
     * getDeclaredConstructor; Volatile makes the stored reference visible across threads, and
     * concurrent first calls may each do the lookup, with the last write kept.
     */
    @Volatile
    private var constructorRef: Constructor<AdMetadataModel>? = null

    /**
     * 37 is the exact length of the result: 21 characters for the prefix with its opening
     * parenthesis, 15 for the model name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("AdMetadataModel").append(')')
    }

    override fun fromJson(reader: JsonReader): AdMetadataModel {
        // Bit mask of parameters that should take their declared default; -1 starts with every bit
        // set, and only bit 6 (0x40, the seventh parameter, disableAds) is ever cleared, when the
        // disableAds key is read.
        var _mask0 = -1
        // Non-null properties start as null and stay so until their key appears, so a missing key
        // is detected after the loop rather than during it.
        var site: String? = null
        var pageCategory: String? = null
        var pageFullCategory: String? = null
        var pageSubCategory: String? = null
        var tags: List<String>? = null
        var ad_disable_ads: String? = null
        // Placeholder only: if the key is absent, bit 6 stays set and the defaults constructor
        // ignores this false in favour of the declared default.
        var disableAds = false
        var ad_context: String? = null
        var ad_wallpaper_allowed: String? = null
        var pageType: String? = null
        var page_id: Long? = null
        var pageTitle: String? = null
        var page_content_length: Int? = null
        var pageAuthor: String? = null
        var page_variant: String? = null
        var page_has_video: String? = null
        var leiki: LeikiModel? = null
        reader.beginObject()
        // A repeated key simply overwrites the earlier value, since every branch only assigns.
        while (reader.hasNext()) {
            // selectName matches the next key against the prepared options and returns its index,
            // or -1 for a name not in the list.
            when (reader.selectName(options)) {
                // For required properties an explicit JSON null fails at once with unexpectedNull,
                // naming both the Kotlin property and the JSON key; a key that never appears is
                // reported later by missingProperty.
                0 -> site = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("site",
                        "ad_site_name", reader)
                1 -> pageCategory = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("pageCategory", "ad_page_category", reader)
                // Nullable properties accept JSON null and remain null if the key never appears.
                2 -> pageFullCategory = nullableStringAdapter.fromJson(reader)
                3 -> pageSubCategory = nullableStringAdapter.fromJson(reader)
                4 -> tags = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags",
                        "ad_tags", reader)
                5 -> ad_disable_ads = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("ad_disable_ads", "ad_disable_ads", reader)
                6 -> {
                    disableAds = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "disableAds", "disableAds", reader)
                    // Clearing bit 6 records that disableAds came from the JSON, so the declared
                    // default must not replace it.
                    _mask0 = _mask0 and 0x40.inv()
                }
                7 -> ad_context = nullableStringAdapter.fromJson(reader)
                8 -> ad_wallpaper_allowed = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("ad_wallpaper_allowed", "ad_wallpaper_allowed", reader)
                9 -> pageType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageType",
                        "page_type", reader)
                10 -> page_id = nullableLongAdapter.fromJson(reader)
                11 -> pageTitle = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("pageTitle", "page_title", reader)
                12 -> page_content_length = nullableIntAdapter.fromJson(reader)
                13 -> pageAuthor = nullableStringAdapter.fromJson(reader)
                14 -> page_variant = nullableStringAdapter.fromJson(reader)
                15 -> page_has_video = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "page_has_video", "page_has_video", reader)
                16 -> leiki = nullableLeikiModelAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped to leave the reader at the next
                    // key; unknown keys are otherwise ignored.
                    reader.skipValue()
                }
            }
        }
        // Closes the object before any presence checks, so malformed trailing structure fails
        // first.
        reader.endObject()
        // 0xffffffbf is -1 with only bit 6 cleared, meaning disableAds was read, so every argument
        // can be passed directly; the only other possible value, -1, means disableAds was absent
        // and goes through the defaults constructor.
        if (_mask0 == 0xffffffbf.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AdMetadataModel(
                    site = site ?: throw Util.missingProperty("site", "ad_site_name", reader) ,
                    pageCategory = pageCategory ?: throw Util.missingProperty("pageCategory",
                            "ad_page_category", reader) ,
                    pageFullCategory = pageFullCategory,
                    pageSubCategory = pageSubCategory,
                    tags = tags ?: throw Util.missingProperty("tags", "ad_tags", reader) ,
                    ad_disable_ads = ad_disable_ads ?: throw Util.missingProperty("ad_disable_ads",
                            "ad_disable_ads", reader),
                    disableAds = disableAds,
                    ad_context = ad_context,
                    ad_wallpaper_allowed = ad_wallpaper_allowed
                            ?: throw Util.missingProperty("ad_wallpaper_allowed",
                                    "ad_wallpaper_allowed", reader),
                    pageType = pageType ?: throw Util.missingProperty("pageType", "page_type",
                            reader) ,
                    page_id = page_id,
                    pageTitle = pageTitle ?: throw Util.missingProperty("pageTitle", "page_title",
                            reader) ,
                    page_content_length = page_content_length,
                    pageAuthor = pageAuthor,
                    page_variant = page_variant,
                    page_has_video = page_has_video ?: throw Util.missingProperty("page_has_video",
                            "page_has_video", reader) ,
                    leiki = leiki
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AdMetadataModel> = this.constructorRef ?:
                    AdMetadataModel::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, List::class.java,
                    String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
                    String::class.java, String::class.java, Long::class.javaObjectType,
                    String::class.java, Int::class.javaObjectType, String::class.java,
                    String::class.java, String::class.java, LeikiModel::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // Cached so the lookup of the seventeen property types plus the Int mask
                        // and DefaultConstructorMarker happens once; if that parameter list stops
                        // matching AdMetadataModel, getDeclaredConstructor throws.
                        this.constructorRef = it
                    }
            // Arguments follow the lookup's parameter order: seventeen values, then _mask0 (here
            // -1, so disableAds gets its declared default) and null for the marker slot. Required
            // values are still checked first, so a missing key throws missingProperty before the
            // constructor runs.
            return localConstructor.newInstance(
                    site ?: throw Util.missingProperty("site", "ad_site_name", reader),
                    pageCategory ?: throw Util.missingProperty("pageCategory", "ad_page_category",
                            reader),
                    pageFullCategory,
                    pageSubCategory,
                    tags ?: throw Util.missingProperty("tags", "ad_tags", reader),
                    ad_disable_ads ?: throw Util.missingProperty("ad_disable_ads",
                            "ad_disable_ads", reader),
                    disableAds,
                    ad_context,
                    ad_wallpaper_allowed ?: throw Util.missingProperty("ad_wallpaper_allowed",
                            "ad_wallpaper_allowed", reader),
                    pageType ?: throw Util.missingProperty("pageType", "page_type", reader),
                    page_id,
                    pageTitle ?: throw Util.missingProperty("pageTitle", "page_title", reader),
                    page_content_length,
                    pageAuthor,
                    page_variant,
                    page_has_video ?: throw Util.missingProperty("page_has_video",
                            "page_has_video", reader), leiki, _mask0, null)
        }
    }

    /**
     * A null value_ is rejected; callers that need nullable output wrap this adapter with
     * nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: AdMetadataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // For nullable properties holding null, Moshi's JsonWriter drops both the name and the
        // value unless serializeNulls is enabled.
        writer.beginObject()
        writer.name("ad_site_name")
        stringAdapter.toJson(writer, value_.site)
        writer.name("ad_page_category")
        stringAdapter.toJson(writer, value_.pageCategory)
        writer.name("page_fullcategory")
        nullableStringAdapter.toJson(writer, value_.pageFullCategory)
        writer.name("ad_page_subcategory")
        nullableStringAdapter.toJson(writer, value_.pageSubCategory)
        writer.name("ad_tags")
        listOfStringAdapter.toJson(writer, value_.tags)
        writer.name("ad_disable_ads")
        stringAdapter.toJson(writer, value_.ad_disable_ads)
        writer.name("disableAds")
        // disableAds is always written, so reading this output back takes the direct-constructor
        // path.
        booleanAdapter.toJson(writer, value_.disableAds)
        writer.name("ad_context")
        nullableStringAdapter.toJson(writer, value_.ad_context)
        writer.name("ad_wallpaper_allowed")
        stringAdapter.toJson(writer, value_.ad_wallpaper_allowed)
        writer.name("page_type")
        stringAdapter.toJson(writer, value_.pageType)
        writer.name("page_id")
        nullableLongAdapter.toJson(writer, value_.page_id)
        writer.name("page_title")
        stringAdapter.toJson(writer, value_.pageTitle)
        writer.name("page_content_length")
        nullableIntAdapter.toJson(writer, value_.page_content_length)
        writer.name("page_author")
        nullableStringAdapter.toJson(writer, value_.pageAuthor)
        writer.name("page_variant")
        nullableStringAdapter.toJson(writer, value_.page_variant)
        writer.name("page_has_video")
        stringAdapter.toJson(writer, value_.page_has_video)
        // leiki is written under leikiKeywords, the same key fromJson reads at index 16.
        writer.name("leikiKeywords")
        nullableLeikiModelAdapter.toJson(writer, value_.leiki)
        writer.endObject()
    }
}
