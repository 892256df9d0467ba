/*
 * Reads and writes FinalizedSubscriptionResponse as a JSON object holding nullable refreshToken
 * and sessionToken strings. While parsing, a bit mask tracks which of the two names appeared. A
 * complete object goes through the primary constructor. A partial one goes through the reflective
 * default-arguments constructor, kept in constructorRef after first use. Serializing always emits
 * both names, with null written for absent tokens.
 */
package fi.hs.android.safe.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FinalizedSubscriptionResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FinalizedSubscriptionResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("refreshToken", "sessionToken")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "refreshToken")

    /**
     * Capacity 51 equals the 21-character prefix, the 29-character class name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("FinalizedSubscriptionResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): FinalizedSubscriptionResponse {
        var refreshToken: String? = null
        var sessionToken: String? = null
        // Bit 0 stands for refreshToken and bit 1 for sessionToken. A read clears its bit whether
        // the value is a string or null.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    refreshToken = nullableStringAdapter.fromJson(reader)
                    // The mask has that bit unset to signify that the field was initialized.
                    mask = mask and (1 shl 0).inv()
                }
                1 -> {
                    sessionToken = nullableStringAdapter.fromJson(reader)
                    // The mask has that bit unset to signify that the field was initialized.
                    mask = mask and (1 shl 0b1).inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -4 is -1 with bits 0 and 1 cleared. An empty object leaves -1 and so uses the defaults
        // path with both bits still set.
        if (mask == -4) {
            // Every field was present, so the primary constructor can be used directly.
            return FinalizedSubscriptionResponse(
                refreshToken = refreshToken,
                sessionToken = sessionToken,
            )
        }

        var localConstructor = this.constructorRef
        if (localConstructor == null) {
            // The lookup includes the Int mask and the DefaultConstructorMarker type because
            // Kotlin adds them to the constructor generated for default arguments.
            localConstructor = FinalizedSubscriptionResponse::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = localConstructor
        }

        // The marker argument is passed as null; only the mask decides which parameters take
        // defaults.
        return localConstructor.newInstance(
            refreshToken,
            sessionToken,
            mask,
            /* DefaultConstructorMarker */ null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: FinalizedSubscriptionResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("refreshToken")
        nullableStringAdapter.toJson(writer, value_.refreshToken)
        writer.name("sessionToken")
        nullableStringAdapter.toJson(writer, value_.sessionToken)
        writer.endObject()
    }

    /**
     * Volatile publishes the cached constructor across threads; a lost race only repeats the
     * reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<FinalizedSubscriptionResponse>? = null
}
