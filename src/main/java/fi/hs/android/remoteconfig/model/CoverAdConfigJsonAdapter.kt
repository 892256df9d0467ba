/*
 * Reads and writes CoverAdConfig as a JSON object through Moshi, with each field's value handled
 * by an adapter taken from the shared Moshi instance. fromJson records which defaulted fields it
 * saw in a bit mask. When all of them appear, it calls the constructor directly; otherwise it
 * calls Kotlin's synthetic defaults constructor by reflection, so absent fields get the class
 * defaults. That constructor is looked up once and cached.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.time.Duration
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CoverAdConfigJsonAdapter(moshi: Moshi) :
    JsonAdapter<CoverAdConfig>() {
  /**
   * The order of these names fixes the indices that selectName returns, and the when branches in
   * fromJson match those indices, so reordering the names means renumbering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("placementSuffix", "sizes",
      "enabled", "closeButtonDelay", "autoCloseDelay")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "placementSuffix")

  private val setOfSizeImplAdapter: JsonAdapter<Set<SizeImpl>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, SizeImpl::class.java), emptySet(),
      "sizes")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "enabled")

  private val durationAdapter: JsonAdapter<Duration> = moshi.adapter(Duration::class.java,
      emptySet(), "closeButtonDelay")

  /**
   * Set after the first reflective lookup; volatile so one thread can see a constructor stored by
   * another.
   */
  @Volatile
  private var constructorRef: Constructor<CoverAdConfig>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("CoverAdConfig").append(')') }

  override fun fromJson(reader: JsonReader): CoverAdConfig {

    var placementSuffix: String? = null
    var sizes: Set<SizeImpl>? = null
    var enabled: Boolean? = false
    var closeButtonDelay: Duration? = null
    var autoCloseDelay: Duration? = null
    // Each set bit marks a constructor parameter that is still unset. Starting from -1, every bit
    // is set, and reading enabled, closeButtonDelay or autoCloseDelay clears bit 2, 3 or 4, which
    // are their parameter positions.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for any field throws here instead of counting as absent.
          placementSuffix = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "placementSuffix", "placementSuffix", reader)
        }
        1 -> {
          sizes = setOfSizeImplAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sizes",
              "sizes", reader)
        }
        2 -> {
          enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
              "enabled", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          closeButtonDelay = durationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "closeButtonDelay", "closeButtonDelay", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          autoCloseDelay = durationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "autoCloseDelay", "autoCloseDelay", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffe3 is -1 with bits 2, 3 and 4 cleared, so all three defaulted fields were read; both
    // branches still throw if a required field is absent.
    if (mask0 == 0xffffffe3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return CoverAdConfig(
        placementSuffix = placementSuffix ?: throw Util.missingProperty("placementSuffix",
            "placementSuffix", reader),
        sizes = sizes ?: throw Util.missingProperty("sizes", "sizes", reader),
        enabled = enabled!!,
        closeButtonDelay = closeButtonDelay as Duration,
        autoCloseDelay = autoCloseDelay as Duration
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CoverAdConfig> = this.constructorRef ?:
          CoverAdConfig::class.java.getDeclaredConstructor(String::class.java, Set::class.java,
          Boolean::class.javaPrimitiveType, Duration::class.java, Duration::class.java,
          Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Bits still set in mask0 make the constructor use defaults for those arguments and ignore
      // the values passed in, and the trailing null fills the marker parameter. For example, JSON
      // with only placementSuffix, sizes and enabled leaves mask0 at 0xfffffffb, so
      // closeButtonDelay becomes 0 seconds and autoCloseDelay becomes 10 seconds.
      return localConstructor.newInstance(
          placementSuffix ?: throw Util.missingProperty("placementSuffix", "placementSuffix",
              reader),
          sizes ?: throw Util.missingProperty("sizes", "sizes", reader),
          enabled,
          closeButtonDelay,
          autoCloseDelay,
          mask0,
          null
      )
    }
  }

  /**
   * All five fields are written, defaults included, so reading this output back takes the
   * direct-constructor path.
   */
  override fun toJson(writer: JsonWriter, value: CoverAdConfig?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("placementSuffix")
    stringAdapter.toJson(writer, value.placementSuffix)
    writer.name("sizes")
    setOfSizeImplAdapter.toJson(writer, value.sizes)
    writer.name("enabled")
    booleanAdapter.toJson(writer, value.enabled)
    writer.name("closeButtonDelay")
    durationAdapter.toJson(writer, value.closeButtonDelay)
    writer.name("autoCloseDelay")
    durationAdapter.toJson(writer, value.autoCloseDelay)
    writer.endObject()
  }
}
