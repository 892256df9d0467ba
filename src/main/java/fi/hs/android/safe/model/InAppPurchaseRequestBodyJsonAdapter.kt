/*
 * Maps InAppPurchaseRequestBody to and from a JSON object with required string fields receipt and
 * brand. fromJson reads names through the options table and skips unrecognized ones. A JSON null
 * fails immediately, and a missing field fails after the object closes; the body is built only
 * when both strings are present. toJson writes receipt then brand and throws on a null body.
 */
package fi.hs.android.safe.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InAppPurchaseRequestBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InAppPurchaseRequestBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("receipt", "brand")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "receipt")

    /**
     * Capacity 46 is 21 prefix characters, 24 for the class name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(capacity = 46) {
        append("GeneratedJsonAdapter(").append("InAppPurchaseRequestBody").append(')')
    }

    override fun fromJson(reader: JsonReader): InAppPurchaseRequestBody {
        var receipt: String? = null
        var brand: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    receipt = stringAdapter.fromJson(reader)
                    // Because the property is non-null, a JSON null here is an error, not a
                    // default.
                    if (receipt == null) {
                        throw Util.unexpectedNull("receipt", "receipt", reader)
                    }
                }
                1 -> {
                    brand = stringAdapter.fromJson(reader)
                    if (brand == null) {
                        throw Util.unexpectedNull("brand", "brand", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // receipt is checked first, so when both fields are absent the error names receipt.
        if (receipt == null) {
            throw Util.missingProperty("receipt", "receipt", reader)
        } else if (brand == null) {
            throw Util.missingProperty("brand", "brand", reader)
        } else {
            val inAppPurchaseRequestBody = InAppPurchaseRequestBody(receipt, brand)
            return inAppPurchaseRequestBody
        }
    }

    /**
     * A null body throws instead of writing JSON null; callers needing null output must wrap this
     * adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: InAppPurchaseRequestBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("receipt")
        stringAdapter.toJson(writer, value_.receipt)
        writer.name("brand")
        stringAdapter.toJson(writer, value_.brand)
        writer.endObject()
    }
}
