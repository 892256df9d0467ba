/*
 * Moshi adapter that converts PersonalizedFrontPageSetting to and from a JSON object. fromJson
 * matches each field name against a fixed option list and records in a bitmask which of the three
 * string fields with defaults were read. It then calls the primary constructor when all three were
 * read, or otherwise the synthetic defaults constructor through reflection, which it looks up once
 * and caches. toJson always writes all four fields.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

public class PersonalizedFrontPageSettingJsonAdapter(moshi: Moshi) :
        JsonAdapter<PersonalizedFrontPageSetting>() {
    /**
     * The order of these names sets the indexes that selectName returns: 0 is enabled, 1 is
     * splitTestName, 2 is optedInVariantName and 3 is optedOutVariantName.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enabled", "splitTestName",
            "optedInVariantName", "optedOutVariantName")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "enabled")

    /**
     * The three string fields share this one adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "splitTestName")

    @Volatile
    private var constructorRef: Constructor<PersonalizedFrontPageSetting>? = null

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("PersonalizedFrontPageSetting").append(')')
    }

    override fun fromJson(reader: JsonReader): PersonalizedFrontPageSetting {
        var enabled: Boolean? = null
        var splitTestName: String? = null
        var optedInVariantName: String? = null
        var optedOutVariantName: String? = null
        // All bits start set. Bits 1, 2 and 3 stand for the three string parameters with defaults,
        // and a bit is cleared once its field is read, so a bit that is still set tells the
        // defaults constructor to use the declared default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name and its value are both skipped so that the reader is left at the
                    // next name.
                    reader.skipValue()
                }
                // enabled has no default, so it has no mask bit, and a JSON null for it throws.
                0 -> enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
                        "enabled", reader)
                1 -> {
                    splitTestName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("splitTestName",
                            "splitTestName", reader)
                    // 0xfffffffd has every bit set except bit 1, so this clears only the
                    // splitTestName bit.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    optedInVariantName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("optedInVariantName",
                            "optedInVariantName", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    optedOutVariantName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("optedOutVariantName",
                            "optedOutVariantName", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // After all three strings are read the mask is -1 with bits 1, 2 and 3 cleared, which is
        // 0xfffffff1. If only splitTestName was read the mask is 0xfffffffd, and the else branch
        // runs.
        if (mask0 == 0xfffffff1.toInt()) {
            // All parameters present, invoke the constructor.
                @Suppress("UNCHECKED_CAST")
                return PersonalizedFrontPageSetting(
                        enabled = enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
                        splitTestName = splitTestName as String,
                        optedInVariantName = optedInVariantName as String,
                        optedOutVariantName = optedOutVariantName as String
                )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val constructor: Constructor<PersonalizedFrontPageSetting> = this.constructorRef ?:
                    PersonalizedFrontPageSetting::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                            String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // A string that was not read is passed as null, and its set mask bit makes the
            // constructor use the declared default in its place.
            return constructor.newInstance(
                    enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
                    splitTestName,
                    optedInVariantName,
                    optedOutVariantName,
                     mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PersonalizedFrontPageSetting?) {
        if (value_ == null) {
            // This adapter does not accept null; writing a nullable value needs the nullSafe()
            // wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, including ones that still hold their defaults.
        writer.beginObject()
        writer.name("enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.name("splitTestName")
        stringAdapter.toJson(writer, value_.splitTestName)
        writer.name("optedInVariantName")
        stringAdapter.toJson(writer, value_.optedInVariantName)
        writer.name("optedOutVariantName")
        stringAdapter.toJson(writer, value_.optedOutVariantName)
        writer.endObject()
    }
}
