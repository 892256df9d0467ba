/*
 * Converts PaywallEvent to and from JSON under the keys action and parameters, handing each value
 * to an adapter taken from the Moshi instance. fromJson accepts keys in any order and skips
 * unknown ones. toJson writes both keys in a fixed order.
 */
package fi.hs.android.common.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PaywallEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PaywallEvent>() {

    /**
     * selectName returns the index in this list: 0 for action, 1 for parameters, and -1 for any
     * other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "parameters")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "action")

    private val nullablePaywallEventParametersAdapter: JsonAdapter<PaywallEventParameters?> = moshi.adapter(PaywallEventParameters::class.java, emptySet(), "parameters")

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("PaywallEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): PaywallEvent {
        var action: String? = null
        var parameters: PaywallEventParameters? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for action fails here, while a missing action key
                    // fails after the loop; if a key repeats, its last value is kept.
                    action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action",
                            "action", reader)
                }
                1 -> {
                    parameters = nullablePaywallEventParametersAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // parameters stays null when its key is missing or holds null.
        return PaywallEvent(
                action = action ?: throw Util.missingProperty("action", "action", reader),
                parameters = parameters
                )
    }

    override fun toJson(writer: JsonWriter, value_: PaywallEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        writer.name("parameters")
        nullablePaywallEventParametersAdapter.toJson(writer, value_.parameters)
        writer.endObject()
    }
}
