/*
 * Converts SessionTokenResponse to and from a JSON object with the string keys refreshToken and
 * sessionToken, using one String adapter from the supplied Moshi for both. Reading collects the
 * two values in any order and skips unknown keys. Writing always emits refreshToken first.
 */
package fi.hs.android.safe.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SessionTokenResponseJsonAdapter(
        moshi: Moshi
) : JsonAdapter<SessionTokenResponse>() {
    /**
     * Index 0 maps to refreshToken and index 1 to sessionToken in the when inside fromJson, so
     * this order must stay aligned with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("refreshToken", "sessionToken")

    /**
     * Serves both string fields even though it is requested under the refreshToken name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "refreshToken")

    override fun toString(): String = "GeneratedJsonAdapter(SessionTokenResponse)"

    override fun fromJson(reader: JsonReader): SessionTokenResponse {
        var refreshToken: String? = null
        var sessionToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A JSON null for either key throws at once, and a duplicate key keeps its last value.
            when (reader.selectName(options)) {
                0 -> refreshToken = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("refreshToken", "refreshToken", reader)
                1 -> sessionToken = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("sessionToken", "sessionToken", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"sessionToken":"s","x":1} skips x, then throws missingProperty for
        // refreshToken.
        return SessionTokenResponse(
                refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken",
                        "refreshToken", reader),
                sessionToken = sessionToken ?: throw Util.missingProperty("sessionToken",
                        "sessionToken", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SessionTokenResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("refreshToken")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.name("sessionToken")
        stringAdapter.toJson(writer, value.sessionToken)
        writer.endObject()
    }
}
