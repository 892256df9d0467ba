/*
 * Converts PaywallEventParameters to and from JSON and keeps the Kotlin default of true for inApp
 * when that key is absent. fromJson records in a bit mask whether inApp was seen. It then calls
 * either the plain constructor or the default-argument constructor, which it finds by reflection
 * and caches in constructorRef.
 */
package fi.hs.android.common.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaywallEventParametersJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PaywallEventParameters>() {

    private val options: JsonReader.Options = JsonReader.Options.of("link", "inApp", "product")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "link")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.java, emptySet(), "inApp")

    @Volatile
    private var constructorRef: Constructor<PaywallEventParameters>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("PaywallEventParameters").append(')')
    }

    override fun fromJson(reader: JsonReader): PaywallEventParameters {
        var link: String? = null
        var inApp: Boolean? = null
        var product: String? = null
        // All bits set means every defaulted parameter is still unset; bit 1 (value 2) belongs to
        // inApp, the second constructor parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A missing link or product key leaves null, since neither has a default.
                    link = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    // An explicit JSON null still counts as present, so {"inApp":null} yields
                    // inApp = null rather than true.
                    inApp = nullableBooleanAdapter.fromJson(reader)
                    // Clear the default bit of inApp
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    product = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"link":"a"} leaves mask0 at -1, so the reflective path runs and inApp becomes
        // true; with an inApp key, mask0 equals 0xfffffffd and the direct call is used.
        if (mask0 == 0xfffffffd.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PaywallEventParameters(
                    link = link,
                    inApp = inApp,
                    product = product
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<PaywallEventParameters> = this.constructorRef ?:
                    PaywallEventParameters::class.java.getDeclaredConstructor(String::class.java,
                    Boolean::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the constructor which arguments to replace with their defaults, and
            // the trailing null fills the marker parameter; the constructor lookup is stored in
            // constructorRef so later decodes reuse it.
            return localConstructor.newInstance(
                    link,
                    inApp,
                    product,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PaywallEventParameters?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("link")
        nullableStringAdapter.toJson(writer, value_.link)
        writer.name("inApp")
        nullableBooleanAdapter.toJson(writer, value_.inApp)
        writer.name("product")
        nullableStringAdapter.toJson(writer, value_.product)
        writer.endObject()
    }
}
