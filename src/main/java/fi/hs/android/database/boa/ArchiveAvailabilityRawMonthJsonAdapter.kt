/*
 * Converts ArchiveAvailabilityRawMonth to and from a JSON object with an integer "month" and an
 * integer list "days". Each value is handed to an adapter obtained from the given Moshi instance.
 * fromJson matches names by their position in options and builds the result only after the object
 * closes. toJson always writes both fields in the same order.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ArchiveAvailabilityRawMonthJsonAdapter(moshi: Moshi) :
    JsonAdapter<ArchiveAvailabilityRawMonth>() {

    /**
     * The indices here (0 month, 1 days) are what selectName returns, so they must match the when
     * branches in fromJson.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("month", "days")

    @JvmField
    val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "month")

    @JvmField
    val listOfIntAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "days")

    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter(").append("ArchiveAvailabilityRawMonth").append(')')
        }

    override fun fromJson(reader: JsonReader): ArchiveAvailabilityRawMonth {
        reader.beginObject()
        var month: Int? = null
        var days: List<Int>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for either field throws here instead of leaving the
                // variable null.
                0 -> month = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("month", "month", reader)
                1 -> days = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("days", "days", reader)
                -1 -> {
                    // Unknown names are skipped together with their values, so extra fields are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent field is detected only here, after the whole object is read. If a key is
        // repeated, its last value wins.
        return ArchiveAvailabilityRawMonth(
            month = month ?: throw Util.missingProperty("month", "month", reader),
            days = days ?: throw Util.missingProperty("days", "days", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: ArchiveAvailabilityRawMonth?) {
        // A null value throws instead of writing JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("month")
        intAdapter.toJson(writer, value_.month)
        writer.name("days")
        listOfIntAdapter.toJson(writer, value_.days)
        writer.endObject()
    }
}
