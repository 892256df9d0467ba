/*
 * Reads and writes SubscriptionDetailsModel as a JSON object with four keys. Only
 * legacyAdSubscriptionInfo is required and must be a number; the three subscriber flags may be
 * null or absent and then stay null. Keys are read in any order, unknown keys are skipped, and a
 * repeated key keeps its last value.
 */
package fi.hs.android.safe.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SubscriptionDetailsModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubscriptionDetailsModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("legacyAdSubscriptionInfo",
        "isSubscriber", "isPremiumSubscriber", "isMiniSubscriber")

    /**
     * A JSON null for this key is turned into an error in fromJson.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "legacyAdSubscriptionInfo")

    /**
     * javaObjectType asks for the boxed Boolean, so the flags can hold null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isSubscriber")

    override fun toString(): String = "GeneratedJsonAdapter(SubscriptionDetailsModel)"

    override fun fromJson(reader: JsonReader): SubscriptionDetailsModel {
        var legacyAdSubscriptionInfo: Int? = null
        var isSubscriber: Boolean? = null
        var isPremiumSubscriber: Boolean? = null
        var isMiniSubscriber: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // {"legacyAdSubscriptionInfo": null} fails here; an object without the key fails
                // only at the end, after endObject.
                0 -> legacyAdSubscriptionInfo = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("legacyAdSubscriptionInfo", "legacyAdSubscriptionInfo", reader)
                1 -> isSubscriber = nullableBooleanAdapter.fromJson(reader)
                2 -> isPremiumSubscriber = nullableBooleanAdapter.fromJson(reader)
                3 -> isMiniSubscriber = nullableBooleanAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"legacyAdSubscriptionInfo": 1, "isSubscriber": true} gives isSubscriber true
        // and the other two flags null.
        return SubscriptionDetailsModel(
            legacyAdSubscriptionInfo = legacyAdSubscriptionInfo
                ?: throw Util.missingProperty("legacyAdSubscriptionInfo", "legacyAdSubscriptionInfo", reader),
            isSubscriber = isSubscriber,
            isPremiumSubscriber = isPremiumSubscriber,
            isMiniSubscriber = isMiniSubscriber
        )
    }

    override fun toJson(writer: JsonWriter, value_: SubscriptionDetailsModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("legacyAdSubscriptionInfo")
        intAdapter.toJson(writer, value_.legacyAdSubscriptionInfo)
        writer.name("isSubscriber")
        // Null flags are written as JSON null and stay in the output only if the writer serializes
        // nulls.
        nullableBooleanAdapter.toJson(writer, value_.isSubscriber)
        writer.name("isPremiumSubscriber")
        nullableBooleanAdapter.toJson(writer, value_.isPremiumSubscriber)
        writer.name("isMiniSubscriber")
        nullableBooleanAdapter.toJson(writer, value_.isMiniSubscriber)
        writer.endObject()
    }
}
