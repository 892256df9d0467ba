/*
 * Reads and writes InArticleAd as a JSON object with four fields, passing each to a Moshi adapter
 * for its type. config and position are required. visibleIn and visibleIfSubscribed may be absent,
 * and then the Kotlin constructor defaults must apply. fromJson records in a bitmask which
 * optional fields it saw. When both were present it calls the primary constructor directly;
 * otherwise it calls the synthetic default-arguments constructor by reflection and caches it.
 * toJson always writes all four fields.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import fi.hs.android.common.api.config.RemoteConfig.Ads.ArticleOrigin
import java.lang.reflect.Constructor

public class InArticleAdJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InArticleAd>() {
  private val options: JsonReader.Options = JsonReader.Options.of("config", "position",
      "visibleIn",
      "visibleIfSubscribed")

  private val adConfigAdapter: JsonAdapter<AdConfig> = moshi.adapter(AdConfig::class.java,
      emptySet(), "config")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "position")

  private val setOfArticleOriginAdapter: JsonAdapter<Set<ArticleOrigin>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, ArticleOrigin::class.java),
      emptySet(), "visibleIn")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "visibleIfSubscribed")

  /**
   * Caches the reflective constructor. Volatile makes a lookup done in one thread visible to the
   * others, and two threads racing here only repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<InArticleAd>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("InArticleAd").append(')') }

  override fun fromJson(reader: JsonReader): InArticleAd {
    var config: AdConfig? = null
    var position: Int? = null
    var visibleIn: Set<ArticleOrigin>? = null
    // This false only fills the primitive slot. When the field is absent, its mask bit stays set
    // and the constructor uses the default true in its place.
    var visibleIfSubscribed: Boolean? = false
    // All bits start set. Bit 0x4 stands for visibleIn and bit 0x8 for visibleIfSubscribed, and
    // each is cleared when its field is read. A bit still set tells the default constructor to use
    // that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> config = adConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("config",
            "config", reader)
        1 -> position = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position",
            "position", reader)
        2 -> {
          visibleIn = setOfArticleOriginAdapter.fromJson(reader) ?: throw Util.unexpectedNull("visibleIn",
              "visibleIn", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          visibleIfSubscribed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("visibleIfSubscribed",
              "visibleIfSubscribed", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    @Suppress("UNCHECKED_CAST")
    if (mask0 == 0x0000000c.inv()) {
      val result: InArticleAd = InArticleAd(
          config = config ?: throw Util.missingProperty("config", "config", reader),
          position = position ?: throw Util.missingProperty("position", "position", reader),
          visibleIn = visibleIn as kotlin.collections.Set<fi.hs.android.common.api.config.RemoteConfig.Ads.ArticleOrigin>,
          visibleIfSubscribed = visibleIfSubscribed as Boolean
      )
      return result
    }
    else {
      // The lookup signature is the four parameters followed by the int mask and the marker
      // parameter that Kotlin adds to default-argument constructors.
      val localConstructor: Constructor<InArticleAd> = this.constructorRef ?:
          InArticleAd::class.java.getDeclaredConstructor(AdConfig::class.java,
          Int::class.javaPrimitiveType, Set::class.java, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker parameter. The required fields are still checked before
      // the call.
      return localConstructor.newInstance(
          config ?: throw Util.missingProperty("config", "config", reader),
          position ?: throw Util.missingProperty("position", "position", reader),
          visibleIn,
          visibleIfSubscribed,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: InArticleAd?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("config")
    adConfigAdapter.toJson(writer, value.config)
    writer.name("position")
    intAdapter.toJson(writer, value.position)
    writer.name("visibleIn")
    setOfArticleOriginAdapter.toJson(writer, value.visibleIn)
    writer.name("visibleIfSubscribed")
    booleanAdapter.toJson(writer, value.visibleIfSubscribed)
    writer.endObject()
  }
}
