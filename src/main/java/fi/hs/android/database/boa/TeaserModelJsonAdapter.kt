/*
 * Converts a TeaserModel to and from a JSON object of 22 keys, one per constructor parameter, with
 * "articleId" feeding targetArticleId. Only id and mainHeader are required; every other parameter
 * has a default. Reading records in mask0 which defaulted keys appeared, so construction either
 * calls the constructor directly or uses a cached reflective constructor that fills in defaults.
 * The links array is read with a list adapter of this same model, so nested teasers follow the
 * same rules. The derived styleType and target come from the model itself, not from JSON.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TeaserModelJsonAdapter(moshi: Moshi) : JsonAdapter<TeaserModel>() {
  /**
   * Order here matches the constructor's parameter order, so a name's position is both its
   * selectName index and its mask bit. Inserting a name means renumbering the branches and the
   * expected mask.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "articleId", "url", "date", "mainHeader", "storyLogo", "showPaywall", "paidType", "sectionTheme", "category", "ingress", "ingressIFrame", "picture", "isPictureTypeVideo", "vignette", "liveArticle", "highlight", "negative", "theme", "style", "links", "peAnalyticsMetadata")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * One nullable string adapter serves all nine optional string fields, from targetArticleId to
   * style.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "targetArticleId")

  /**
   * date uses a non-null Long adapter, and showPaywall, highlight and negative use the Boolean one
   * below. A JSON null for any of them throws instead of taking the default.
   */
  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.java, emptySet(), "date")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "showPaywall")

  private val nullableIFrameModelAdapter: JsonAdapter<IFrameModel?> =
      moshi.adapter(IFrameModel::class.java, emptySet(), "ingressIFrame")

  private val nullableBoaPictureModelAdapter: JsonAdapter<BoaPictureModel?> =
      moshi.adapter(BoaPictureModel::class.java, emptySet(), "picture")

  /**
   * isPictureTypeVideo is the only Boolean? and uses the boxed type, so a JSON null keeps it null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isPictureTypeVideo")

  private val nullableVignetteModelAdapter: JsonAdapter<VignetteModel?> =
      moshi.adapter(VignetteModel::class.java, emptySet(), "vignette")

  private val nullableLiveArticleModelAdapter: JsonAdapter<LiveArticleModel?> =
      moshi.adapter(LiveArticleModel::class.java, emptySet(), "liveArticle")

  /**
   * The element type is TeaserModel itself, so each link is parsed as a full teaser with its own
   * required id and mainHeader.
   */
  private val listOfTeaserModelAdapter: JsonAdapter<List<TeaserModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TeaserModel::class.java), emptySet(), "links")

  private val nullablePeAnalyticsMetadataModelAdapter: JsonAdapter<PeAnalyticsMetadataModel?> =
      moshi.adapter(PeAnalyticsMetadataModel::class.java, emptySet(), "peAnalyticsMetadata")

  @Volatile
  private var constructorRef: Constructor<TeaserModel>? = null

  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("TeaserModel").append(')')
  }

  /**
   * Builds the teaser in one pass over the keys, in any order. A repeated key overwrites the
   * earlier value and clears the same mask bit again, which changes nothing.
   */
  override fun fromJson(reader: JsonReader): TeaserModel {
    // All 32 bits start set. Each branch for a defaulted parameter clears bit i, where i is that
    // parameter's position.
    var mask0 = -1
    var id: String? = null
    var targetArticleId: String? = null
    var url: String? = null
    // The primitive fields start at the same values as their defaults so that they can be passed
    // to either constructor. When the key is missing, the set mask bit makes the defaults
    // constructor use the declared default anyway.
    var date: Long = 0L
    var mainHeader: String? = null
    var storyLogo: String? = null
    var showPaywall: Boolean = false
    var paidType: String? = null
    var sectionTheme: String? = null
    var category: String? = null
    var ingress: String? = null
    var ingressIFrame: IFrameModel? = null
    var picture: BoaPictureModel? = null
    var isPictureTypeVideo: Boolean? = null
    var vignette: VignetteModel? = null
    var liveArticle: LiveArticleModel? = null
    var highlight: Boolean = false
    var negative: Boolean = false
    var theme: String? = null
    var style: String? = null
    // links stays null when absent, and the reflective path then ignores that null because bit 20
    // is set.
    var links: List<TeaserModel>? = null
    var peAnalyticsMetadata: PeAnalyticsMetadataModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          // A present articleId, even a null one, clears bit 1.
          targetArticleId = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 1).inv()
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          url = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 2).inv()
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          // Any present date, including 0, clears bit 3. The mask tracks presence, not whether the
          // value differs from the default.
          date = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
          // $mask = $mask and (1 shl 3).inv()
          mask0 = mask0 and 0x8.inv()
        }
        // mainHeader has no default and no mask branch, so bit 4 stays set.
        4 -> mainHeader = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mainHeader", "mainHeader", reader)
        5 -> {
          storyLogo = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 5).inv()
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          showPaywall = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showPaywall", "showPaywall", reader)
          // $mask = $mask and (1 shl 6).inv()
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          paidType = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 7).inv()
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          sectionTheme = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 8).inv()
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          category = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 9).inv()
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          ingress = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 10).inv()
          mask0 = mask0 and 0x400.inv()
        }
        11 -> {
          // The nested model adapters may return null here, and the bit is cleared either way.
          ingressIFrame = nullableIFrameModelAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 11).inv()
          mask0 = mask0 and 0x800.inv()
        }
        12 -> {
          picture = nullableBoaPictureModelAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 12).inv()
          mask0 = mask0 and 0x1000.inv()
        }
        13 -> {
          isPictureTypeVideo = nullableBooleanAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 13).inv()
          mask0 = mask0 and 0x2000.inv()
        }
        14 -> {
          vignette = nullableVignetteModelAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 14).inv()
          mask0 = mask0 and 0x4000.inv()
        }
        15 -> {
          liveArticle = nullableLiveArticleModelAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 15).inv()
          mask0 = mask0 and 0x8000.inv()
        }
        16 -> {
          highlight = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("highlight", "highlight", reader)
          // $mask = $mask and (1 shl 16).inv()
          mask0 = mask0 and 0x10000.inv()
        }
        17 -> {
          negative = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("negative", "negative", reader)
          // $mask = $mask and (1 shl 17).inv()
          mask0 = mask0 and 0x20000.inv()
        }
        18 -> {
          theme = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 18).inv()
          mask0 = mask0 and 0x40000.inv()
        }
        19 -> {
          // style is kept raw; the model derives styleType from style and id when it is built.
          style = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 19).inv()
          mask0 = mask0 and 0x80000.inv()
        }
        20 -> {
          // A null links array throws; an absent one later becomes the empty default.
          links = listOfTeaserModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("links", "links", reader)
          // $mask = $mask and (1 shl 20).inv()
          mask0 = mask0 and 0x100000.inv()
        }
        21 -> {
          peAnalyticsMetadata = nullablePeAnalyticsMetadataModelAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 21).inv()
          mask0 = mask0 and 0x200000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Keys the model only derives, styleType and target, are not among the options and are
          // dropped here if present.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bits 0 and 4 belong to id and mainHeader and are never cleared, and bits 22 to 31 have no
    // parameter. So 0xffc00011 means all twenty defaulted keys were read. A single missing
    // optional key, say "theme", leaves bit 18 set and sends construction down the reflective
    // path.
    if (mask0 == 0xffc00011.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TeaserModel(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          targetArticleId = targetArticleId,
          url = url,
          date = date,
          mainHeader = mainHeader ?: throw Util.missingProperty("mainHeader", "mainHeader", reader),
          storyLogo = storyLogo,
          showPaywall = showPaywall,
          paidType = paidType,
          sectionTheme = sectionTheme,
          category = category,
          ingress = ingress,
          ingressIFrame = ingressIFrame,
          picture = picture,
          isPictureTypeVideo = isPictureTypeVideo,
          vignette = vignette,
          liveArticle = liveArticle,
          highlight = highlight,
          negative = negative,
          theme = theme,
          style = style,
          links = links as List<TeaserModel>,
          peAnalyticsMetadata = peAnalyticsMetadata
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TeaserModel> = this.constructorRef ?: TeaserModel::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, IFrameModel::class.java, BoaPictureModel::class.java, Boolean::class.javaObjectType, VignetteModel::class.java, LiveArticleModel::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java, String::class.java, List::class.java, PeAnalyticsMetadataModel::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the 22 parameters in declaration order, then the mask and a null marker.
      // Primitive slots receive boxed values that reflection unboxes. Any reordering must match
      // the types passed to getDeclaredConstructor.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          targetArticleId,
          url,
          date,
          mainHeader ?: throw Util.missingProperty("mainHeader", "mainHeader", reader),
          storyLogo,
          showPaywall,
          paidType,
          sectionTheme,
          category,
          ingress,
          ingressIFrame,
          picture,
          isPictureTypeVideo,
          vignette,
          liveArticle,
          highlight,
          negative,
          theme,
          style,
          links,
          peAnalyticsMetadata,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TeaserModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every constructor property is written, in options order and under its JSON name. styleType
    // and target are not written, so reading the output derives them again from style, id,
    // articleId and url.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("articleId")
    // targetArticleId goes back out under "articleId", the name fromJson reads.
    nullableStringAdapter.toJson(writer, value_.targetArticleId)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("date")
    // date is always written, even when it holds the 0 default.
    longAdapter.toJson(writer, value_.date)
    writer.name("mainHeader")
    stringAdapter.toJson(writer, value_.mainHeader)
    writer.name("storyLogo")
    nullableStringAdapter.toJson(writer, value_.storyLogo)
    writer.name("showPaywall")
    booleanAdapter.toJson(writer, value_.showPaywall)
    writer.name("paidType")
    nullableStringAdapter.toJson(writer, value_.paidType)
    writer.name("sectionTheme")
    nullableStringAdapter.toJson(writer, value_.sectionTheme)
    writer.name("category")
    nullableStringAdapter.toJson(writer, value_.category)
    writer.name("ingress")
    nullableStringAdapter.toJson(writer, value_.ingress)
    writer.name("ingressIFrame")
    nullableIFrameModelAdapter.toJson(writer, value_.ingressIFrame)
    writer.name("picture")
    nullableBoaPictureModelAdapter.toJson(writer, value_.picture)
    writer.name("isPictureTypeVideo")
    nullableBooleanAdapter.toJson(writer, value_.isPictureTypeVideo)
    writer.name("vignette")
    nullableVignetteModelAdapter.toJson(writer, value_.vignette)
    writer.name("liveArticle")
    nullableLiveArticleModelAdapter.toJson(writer, value_.liveArticle)
    writer.name("highlight")
    booleanAdapter.toJson(writer, value_.highlight)
    writer.name("negative")
    booleanAdapter.toJson(writer, value_.negative)
    writer.name("theme")
    nullableStringAdapter.toJson(writer, value_.theme)
    writer.name("style")
    nullableStringAdapter.toJson(writer, value_.style)
    writer.name("links")
    // Each link is written through the same adapter type, so nested teasers keep all their keys.
    listOfTeaserModelAdapter.toJson(writer, value_.links)
    writer.name("peAnalyticsMetadata")
    nullablePeAnalyticsMetadataModelAdapter.toJson(writer, value_.peAnalyticsMetadata)
    writer.endObject()
  }
}
