/*
 * Converts RichieTokenResponse to and from JSON by hand, reading and writing only the richieToken
 * and tokenDuration fields. Reading walks the object's names, skips unknown ones, and rejects null
 * or missing values with Moshi's exceptions. Because expires is not serialised, a decoded instance
 * gets a fresh expiry counted from the moment of decoding.
 */
package fi.hs.android.common.laneContentService

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("SpellCheckingInspection")
internal class RichieTokenResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RichieTokenResponse>() {
    /**
     * The index of each name here is the value selectName returns in fromJson, so 0 is richieToken
     * and 1 is tokenDuration.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("richieToken", "tokenDuration")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "richieToken")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "tokenDuration")

    override fun toString(): String {
        // The capacity 41 equals the length of the result: 21 characters for the prefix, 19 for
        // the class name and 1 for the closing parenthesis.
        return buildString(41) {
            append("GeneratedJsonAdapter(").append("RichieTokenResponse").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): RichieTokenResponse {
        var richieToken: String? = null
        var tokenDuration: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a name repeats, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws here, before the field is ever assigned.
                    richieToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("richieToken", "richieToken", reader)
                }
                1 -> {
                    tokenDuration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tokenDuration", "tokenDuration", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A field absent from the object is still null at this point and throws missingProperty.
        return RichieTokenResponse(
                richieToken = richieToken ?: throw Util.missingProperty("richieToken", "richieToken", reader),
                tokenDuration = tokenDuration ?: throw Util.missingProperty("tokenDuration", "tokenDuration", reader)
            )
    }

    override fun toJson(writer: JsonWriter, value: RichieTokenResponse?) {
        if (value == null) {
            // A null value cannot be written unless the adapter is wrapped with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // expires is not written, so a value that is written and then read back gets a new expiry
        // based on the full tokenDuration.
        writer.beginObject()
        writer.name("richieToken")
        stringAdapter.toJson(writer, value.richieToken)
        writer.name("tokenDuration")
        longAdapter.toJson(writer, value.tokenDuration)
        writer.endObject()
    }
}
