/*
 * Converts ArticleModel to and from JSON objects with Moshi, handing each property to a per-type
 * adapter that is obtained once from the Moshi instance. Reading gathers the 31 known keys into
 * local variables and rejects a null or missing value for each non-nullable property. It also
 * keeps a bit mask recording which of the four list properties the code allows to fall back to
 * constructor defaults were present. If all four were read, the primary constructor is called
 * directly; otherwise a reflectively found constructor that takes the mask is cached and invoked.
 * Writing emits every property under its JSON name in one fixed order.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Every child adapter is resolved from the given Moshi while this object is constructed, so a
 * missing adapter for any property type fails here rather than during the first read.
 */
class ArticleModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ArticleModel>() {

    /**
     * The position of each name is the index selectName returns, so the when branches in fromJson
     * depend on this exact order. Here the index also equals the constructor parameter position,
     * which is why "links" at index 25 clears mask bit 25.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "publishDate",
        "modified",
        "modifiedDate",
        "analyticsMetadata",
        "adMetadata",
        "splitBody",
        "externalUrl",
        "mainHeader",
        "showPaywall",
        "paidType",
        "ingress",
        "sectionTitle",
        "sectionId",
        "shareUrl",
        "mainTag",
        "tags",
        "layoutModel",
        "listTitle",
        "byLine",
        "mainPicture",
        "mainVideo",
        "cookingDuration",
        "portionSize",
        "calories",
        "links",
        "storyLogo",
        "sectionTheme",
        "topLaneItems",
        "bottomLaneItems",
        "liveArticle",
    )

    /**
     * Serves id, mainHeader and layoutModel. A JSON null can come back as null from it, which is
     * why fromJson checks each of these results itself.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id",
    )

    /**
     * javaPrimitiveType asks for the primitive long adapter, shared by the required publishDate
     * and modifiedDate.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType,
        emptySet(),
        "publishDate",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "modified",
    )

    private val analyticsMetadataModelAdapter: JsonAdapter<AnalyticsMetadataModel> = moshi.adapter(
        AnalyticsMetadataModel::class.java,
        emptySet(),
        "analyticsMetadata",
    )

    private val adMetadataModelAdapter: JsonAdapter<AdMetadataModel> = moshi.adapter(
        AdMetadataModel::class.java,
        emptySet(),
        "adMetadata",
    )

    /**
     * Types.newParameterizedType builds the List<ArticleBodyPartRaw> type at runtime so Moshi can
     * pick an element adapter, which a plain class literal cannot express.
     */
    private val listOfArticleBodyPartRawAdapter: JsonAdapter<List<ArticleBodyPartRaw>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, ArticleBodyPartRaw::class.java),
        emptySet(),
        "splitBody",
    )

    /**
     * Same lookup as stringAdapter, kept under a nullable type so properties that accept null
     * store the read value without a check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "externalUrl",
    )

    /**
     * javaObjectType requests the boxed Long, so sectionId can hold null, unlike the primitive
     * adapter used for the two dates.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "sectionId",
    )

    private val nullableTagModelAdapter: JsonAdapter<TagModel?> = moshi.adapter(
        TagModel::class.java,
        emptySet(),
        "mainTag",
    )

    private val listOfTagModelAdapter: JsonAdapter<List<TagModel>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, TagModel::class.java),
        emptySet(),
        "tags",
    )

    private val nullableBoaPictureModelAdapter: JsonAdapter<BoaPictureModel?> = moshi.adapter(
        BoaPictureModel::class.java,
        emptySet(),
        "mainPicture",
    )

    private val nullableVideoModelAdapter: JsonAdapter<VideoModel?> = moshi.adapter(
        VideoModel::class.java,
        emptySet(),
        "mainVideo",
    )

    private val listOfLinkModelAdapter: JsonAdapter<List<LinkModel>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, LinkModel::class.java),
        emptySet(),
        "links",
    )

    /**
     * One adapter serves both topLaneItems and bottomLaneItems; the name argument only labels this
     * lookup.
     */
    private val listOfLaneItemWrapperAdapter: JsonAdapter<List<LaneItemWrapper>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, LaneItemWrapper::class.java),
        emptySet(),
        "_topLaneItems",
    )

    private val nullableLiveArticleModelAdapter: JsonAdapter<LiveArticleModel?> = moshi.adapter(
        LiveArticleModel::class.java,
        emptySet(),
        "liveArticle",
    )

    @Volatile
    private var constructorRef: Constructor<ArticleModel>? = null

    /**
     * The capacity 34 is the exact length of the produced text: 21 characters for
     * "GeneratedJsonAdapter(", 12 for "ArticleModel" and 1 for ")".
     */
    override fun toString(): String {
        return buildString(34) {
            append("GeneratedJsonAdapter(").append("ArticleModel").append(')')
        }
    }

    /**
     * Every local starts as null, meaning the key has not been seen. Unknown keys are skipped, and
     * a repeated key overwrites the earlier value. A JSON null for a non-nullable property throws
     * JsonDataException from unexpectedNull at once. A non-nullable property still absent after
     * the object ends throws from missingProperty.
     */
    override fun fromJson(reader: JsonReader): ArticleModel {
        var id: String? = null
        var publishDate: Long? = null
        var modified: Boolean? = null
        var modifiedDate: Long? = null
        var analyticsMetadata: AnalyticsMetadataModel? = null
        var adMetadata: AdMetadataModel? = null
        var splitBody: List<ArticleBodyPartRaw>? = null
        var externalUrl: String? = null
        var mainHeader: String? = null
        var showPaywall: Boolean? = null
        var paidType: String? = null
        var ingress: String? = null
        var sectionTitle: String? = null
        var sectionId: Long? = null
        var shareUrl: String? = null
        var mainTag: TagModel? = null
        var tags: List<TagModel>? = null
        var layoutModel: String? = null
        var listTitle: String? = null
        var byLine: String? = null
        var mainPicture: BoaPictureModel? = null
        var mainVideo: VideoModel? = null
        var cookingDuration: String? = null
        var portionSize: String? = null
        var calories: String? = null
        var links: List<LinkModel>? = null
        var storyLogo: String? = null
        var sectionTheme: String? = null
        var topLaneItems: List<LaneItemWrapper>? = null
        var bottomLaneItems: List<LaneItemWrapper>? = null
        var liveArticle: LiveArticleModel? = null
        // A set bit means the constructor default is used for that parameter
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the index of the matching entry in options, or -1 for a name not listed
            // there.
            when (reader.selectName(this.options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> {
                    id = this.stringAdapter.fromJson(reader)
                    if (id == null) { throw Util.unexpectedNull("id", "id", reader) }
                }
                1 -> {
                    publishDate = this.longAdapter.fromJson(reader)
                    if (publishDate == null) { throw Util.unexpectedNull("publishDate", "publishDate", reader) }
                }
                2 -> {
                    modified = this.booleanAdapter.fromJson(reader)
                    if (modified == null) { throw Util.unexpectedNull("modified", "modified", reader) }
                }
                3 -> {
                    modifiedDate = this.longAdapter.fromJson(reader)
                    if (modifiedDate == null) { throw Util.unexpectedNull("modifiedDate", "modifiedDate", reader) }
                }
                4 -> {
                    analyticsMetadata = this.analyticsMetadataModelAdapter.fromJson(reader)
                    if (analyticsMetadata == null) { throw Util.unexpectedNull("analyticsMetadata", "analyticsMetadata", reader) }
                }
                5 -> {
                    adMetadata = this.adMetadataModelAdapter.fromJson(reader)
                    if (adMetadata == null) { throw Util.unexpectedNull("adMetadata", "adMetadata", reader) }
                }
                // splitBody may be absent but not null: a JSON null throws, while absence leaves
                // bit 6 set so the constructor default is used.
                6 -> {
                    splitBody = this.listOfArticleBodyPartRawAdapter.fromJson(reader)
                    if (splitBody == null) { throw Util.unexpectedNull("splitBody", "splitBody", reader) }
                    // 0xffffffbf has only bit 6 clear (0xbf is 1011_1111), matching splitBody as
                    // the seventh constructor parameter.
                    mask = mask and 0xffffffbf.toInt()
                }
                // Nullable properties get no null check and no mask bit, so both a JSON null and
                // an absent key leave the local null.
                7 -> { externalUrl = this.nullableStringAdapter.fromJson(reader) }
                8 -> {
                    mainHeader = this.stringAdapter.fromJson(reader)
                    if (mainHeader == null) { throw Util.unexpectedNull("mainHeader", "mainHeader", reader) }
                }
                9 -> {
                    showPaywall = this.booleanAdapter.fromJson(reader)
                    if (showPaywall == null) { throw Util.unexpectedNull("showPaywall", "showPaywall", reader) }
                }
                10 -> { paidType = this.nullableStringAdapter.fromJson(reader) }
                11 -> { ingress = this.nullableStringAdapter.fromJson(reader) }
                12 -> { sectionTitle = this.nullableStringAdapter.fromJson(reader) }
                13 -> { sectionId = this.nullableLongAdapter.fromJson(reader) }
                14 -> { shareUrl = this.nullableStringAdapter.fromJson(reader) }
                15 -> { mainTag = this.nullableTagModelAdapter.fromJson(reader) }
                16 -> {
                    tags = this.listOfTagModelAdapter.fromJson(reader)
                    if (tags == null) { throw Util.unexpectedNull("tags", "tags", reader) }
                }
                17 -> {
                    layoutModel = this.stringAdapter.fromJson(reader)
                    // The error names the Kotlin property _layoutModel first and the JSON key
                    // layoutModel second, because the two differ for this property.
                    if (layoutModel == null) { throw Util.unexpectedNull("_layoutModel", "layoutModel", reader) }
                }
                18 -> { listTitle = this.nullableStringAdapter.fromJson(reader) }
                19 -> { byLine = this.nullableStringAdapter.fromJson(reader) }
                20 -> { mainPicture = this.nullableBoaPictureModelAdapter.fromJson(reader) }
                21 -> { mainVideo = this.nullableVideoModelAdapter.fromJson(reader) }
                22 -> { cookingDuration = this.nullableStringAdapter.fromJson(reader) }
                23 -> { portionSize = this.nullableStringAdapter.fromJson(reader) }
                24 -> { calories = this.nullableStringAdapter.fromJson(reader) }
                25 -> {
                    links = this.listOfLinkModelAdapter.fromJson(reader)
                    if (links == null) { throw Util.unexpectedNull("links", "links", reader) }
                    // 0xfdffffff clears bit 25, the position of links among the constructor
                    // parameters.
                    mask = mask and 0xfdffffff.toInt()
                }
                26 -> { storyLogo = this.nullableStringAdapter.fromJson(reader) }
                27 -> { sectionTheme = this.nullableStringAdapter.fromJson(reader) }
                28 -> {
                    topLaneItems = this.listOfLaneItemWrapperAdapter.fromJson(reader)
                    if (topLaneItems == null) { throw Util.unexpectedNull("_topLaneItems", "topLaneItems", reader) }
                    // Bit 28 marks topLaneItems, and bit 29 in the next branch marks
                    // bottomLaneItems. The JSON key topLaneItems fills the property _topLaneItems.
                    mask = mask and 0xefffffff.toInt()
                }
                29 -> {
                    bottomLaneItems = this.listOfLaneItemWrapperAdapter.fromJson(reader)
                    if (bottomLaneItems == null) { throw Util.unexpectedNull("_bottomLaneItems", "bottomLaneItems", reader) }
                    mask = mask and 0xdfffffff.toInt()
                }
                30 -> { liveArticle = this.nullableLiveArticleModelAdapter.fromJson(reader) }
            }
        }
        // Missing-property checks run only after this, so an absent required key is reported once
        // the whole object has been consumed.
        reader.endObject()
        // 0xcdffffbf is -1 with bits 6, 25, 28 and 29 cleared, which the mask reaches only when
        // all four defaultable lists were read. Example: if only links is absent, the mask ends as
        // 0xcfffffbf. The test then fails, and the else branch lets the constructor supply links.
        if (mask == 0xcdffffbf.toInt()) {
            // The unchecked casts only drop nullability. Reaching this branch means each of the
            // four lists was assigned a value that passed its null check.
            @Suppress("UNCHECKED_CAST")
            return ArticleModel(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                publishDate = publishDate ?: throw Util.missingProperty("publishDate", "publishDate", reader),
                modified = modified ?: throw Util.missingProperty("modified", "modified", reader),
                modifiedDate = modifiedDate ?: throw Util.missingProperty("modifiedDate", "modifiedDate", reader),
                analyticsMetadata = analyticsMetadata ?: throw Util.missingProperty("analyticsMetadata", "analyticsMetadata", reader),
                adMetadata = adMetadata ?: throw Util.missingProperty("adMetadata", "adMetadata", reader),
                splitBody = splitBody as List<ArticleBodyPartRaw>,
                externalUrl = externalUrl,
                mainHeader = mainHeader ?: throw Util.missingProperty("mainHeader", "mainHeader", reader),
                showPaywall = showPaywall ?: throw Util.missingProperty("showPaywall", "showPaywall", reader),
                paidType = paidType,
                ingress = ingress,
                sectionTitle = sectionTitle,
                sectionId = sectionId,
                shareUrl = shareUrl,
                mainTag = mainTag,
                tags = tags ?: throw Util.missingProperty("tags", "tags", reader),
                _layoutModel = layoutModel ?: throw Util.missingProperty("_layoutModel", "layoutModel", reader),
                listTitle = listTitle,
                byLine = byLine,
                mainPicture = mainPicture,
                mainVideo = mainVideo,
                cookingDuration = cookingDuration,
                portionSize = portionSize,
                calories = calories,
                links = links as List<LinkModel>,
                storyLogo = storyLogo,
                sectionTheme = sectionTheme,
                _topLaneItems = topLaneItems as List<LaneItemWrapper>,
                _bottomLaneItems = bottomLaneItems as List<LaneItemWrapper>,
                liveArticle = liveArticle,
            )
        } else {
            // At least one defaultable list was absent, so the object is built through the
            // constructor that takes the mask plus a trailing marker parameter.
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<ArticleModel>? = this.constructorRef
            // The types must match ArticleModel's parameters in order, followed by Int for the
            // mask and the marker type. Any mismatch makes getDeclaredConstructor throw
            // NoSuchMethodException.
            if (localConstructor == null) {
                localConstructor = ArticleModel::class.java.getDeclaredConstructor(
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    AnalyticsMetadataModel::class.java,
                    AdMetadataModel::class.java,
                    List::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaObjectType,
                    String::class.java,
                    TagModel::class.java,
                    List::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    BoaPictureModel::class.java,
                    VideoModel::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    List::class.java,
                    LiveArticleModel::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                this.constructorRef = localConstructor
            }
            // Arguments follow the lookup order, and required values still throw if absent. An
            // absent list arrives as null with its mask bit still set, so the constructor replaces
            // it with its default. The final null fills the marker slot.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                publishDate ?: throw Util.missingProperty("publishDate", "publishDate", reader),
                modified ?: throw Util.missingProperty("modified", "modified", reader),
                modifiedDate ?: throw Util.missingProperty("modifiedDate", "modifiedDate", reader),
                analyticsMetadata ?: throw Util.missingProperty("analyticsMetadata", "analyticsMetadata", reader),
                adMetadata ?: throw Util.missingProperty("adMetadata", "adMetadata", reader),
                splitBody,
                externalUrl,
                mainHeader ?: throw Util.missingProperty("mainHeader", "mainHeader", reader),
                showPaywall ?: throw Util.missingProperty("showPaywall", "showPaywall", reader),
                paidType,
                ingress,
                sectionTitle,
                sectionId,
                shareUrl,
                mainTag,
                tags ?: throw Util.missingProperty("tags", "tags", reader),
                layoutModel ?: throw Util.missingProperty("_layoutModel", "layoutModel", reader),
                listTitle,
                byLine,
                mainPicture,
                mainVideo,
                cookingDuration,
                portionSize,
                calories,
                links,
                storyLogo,
                sectionTheme,
                topLaneItems,
                bottomLaneItems,
                liveArticle,
                mask,
                null,
            )
        }
    }

    /**
     * Writes all 31 keys, nullable ones included. Whether a null entry actually appears depends on
     * the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ArticleModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys go out in options order, under the same names fromJson matches, so this adapter can
        // read its own output back.
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value_.id)
        writer.name("publishDate")
        this.longAdapter.toJson(writer, value_.publishDate)
        writer.name("modified")
        this.booleanAdapter.toJson(writer, value_.modified)
        writer.name("modifiedDate")
        this.longAdapter.toJson(writer, value_.modifiedDate)
        writer.name("analyticsMetadata")
        this.analyticsMetadataModelAdapter.toJson(writer, value_.analyticsMetadata)
        writer.name("adMetadata")
        this.adMetadataModelAdapter.toJson(writer, value_.adMetadata)
        writer.name("splitBody")
        this.listOfArticleBodyPartRawAdapter.toJson(writer, value_.splitBody)
        writer.name("externalUrl")
        this.nullableStringAdapter.toJson(writer, value_.externalUrl)
        writer.name("mainHeader")
        this.stringAdapter.toJson(writer, value_.mainHeader)
        writer.name("showPaywall")
        this.booleanAdapter.toJson(writer, value_.showPaywall)
        writer.name("paidType")
        this.nullableStringAdapter.toJson(writer, value_.paidType)
        writer.name("ingress")
        this.nullableStringAdapter.toJson(writer, value_.ingress)
        writer.name("sectionTitle")
        this.nullableStringAdapter.toJson(writer, value_.sectionTitle)
        writer.name("sectionId")
        this.nullableLongAdapter.toJson(writer, value_.sectionId)
        writer.name("shareUrl")
        this.nullableStringAdapter.toJson(writer, value_.shareUrl)
        writer.name("mainTag")
        this.nullableTagModelAdapter.toJson(writer, value_.mainTag)
        writer.name("tags")
        this.listOfTagModelAdapter.toJson(writer, value_.tags)
        // The property _layoutModel is written under the key layoutModel, the name fromJson
        // expects for it.
        writer.name("layoutModel")
        this.stringAdapter.toJson(writer, value_._layoutModel)
        writer.name("listTitle")
        this.nullableStringAdapter.toJson(writer, value_.listTitle)
        writer.name("byLine")
        this.nullableStringAdapter.toJson(writer, value_.byLine)
        writer.name("mainPicture")
        this.nullableBoaPictureModelAdapter.toJson(writer, value_.mainPicture)
        writer.name("mainVideo")
        this.nullableVideoModelAdapter.toJson(writer, value_.mainVideo)
        writer.name("cookingDuration")
        this.nullableStringAdapter.toJson(writer, value_.cookingDuration)
        writer.name("portionSize")
        this.nullableStringAdapter.toJson(writer, value_.portionSize)
        writer.name("calories")
        this.nullableStringAdapter.toJson(writer, value_.calories)
        writer.name("links")
        this.listOfLinkModelAdapter.toJson(writer, value_.links)
        writer.name("storyLogo")
        this.nullableStringAdapter.toJson(writer, value_.storyLogo)
        writer.name("sectionTheme")
        this.nullableStringAdapter.toJson(writer, value_.sectionTheme)
        // Both lane lists share one adapter, and their keys drop the leading underscore of the
        // property names.
        writer.name("topLaneItems")
        this.listOfLaneItemWrapperAdapter.toJson(writer, value_._topLaneItems)
        writer.name("bottomLaneItems")
        this.listOfLaneItemWrapperAdapter.toJson(writer, value_._bottomLaneItems)
        writer.name("liveArticle")
        this.nullableLiveArticleModelAdapter.toJson(writer, value_.liveArticle)
        writer.endObject()
    }

}
