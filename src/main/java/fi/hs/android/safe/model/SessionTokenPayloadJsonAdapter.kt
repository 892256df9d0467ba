/*
 * Converts SessionTokenPayload to and from a JSON object with the keys exp, userProfile and
 * duration, handing each value to an adapter taken from the supplied Moshi. Reading fills three
 * nullable locals in whatever key order arrives, then builds the payload only when all three have
 * been seen. Writing emits the keys in a fixed order. expiresIn is never read or written.
 */
package fi.hs.android.safe.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SessionTokenPayloadJsonAdapter(
        moshi: Moshi
) : JsonAdapter<SessionTokenPayload>() {
    /**
     * Positions here are the indices selectName returns, so any reordering must be matched in the
     * when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("exp", "userProfile",
            "duration")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "exp")

    private val userProfileModelAdapter: JsonAdapter<UserProfileModel> =
            moshi.adapter(UserProfileModel::class.java, emptySet(), "userProfile")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "duration")

    override fun toString(): String = "GeneratedJsonAdapter(SessionTokenPayload)"

    /**
     * The reader must sit at the start of an object; beginObject and endObject consume its braces.
     */
    override fun fromJson(reader: JsonReader): SessionTokenPayload {
        var exp: Long? = null
        var userProfile: UserProfileModel? = null
        var duration: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, while an explicit JSON null for any key
            // throws instead of being stored.
            when (reader.selectName(options)) {
                0 -> exp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exp", "exp",
                        reader)
                1 -> userProfile = userProfileModelAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userProfile", "userProfile", reader)
                2 -> duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
                        "duration", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"exp":5,"duration":60} reaches here with userProfile still null, so
        // missingProperty throws.
        return SessionTokenPayload(
                exp = exp ?: throw Util.missingProperty("exp", "exp", reader),
                userProfile = userProfile ?: throw Util.missingProperty("userProfile",
                        "userProfile", reader),
                duration = duration ?: throw Util.missingProperty("duration", "duration",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SessionTokenPayload?) {
        // Null is rejected rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("exp")
        longAdapter.toJson(writer, value.exp)
        writer.name("userProfile")
        userProfileModelAdapter.toJson(writer, value.userProfile)
        writer.name("duration")
        intAdapter.toJson(writer, value.duration)
        writer.endObject()
    }
}
