/*
 * Converts ArchiveAvailabilityRawYear to and from a JSON object with an integer "year" and a
 * "months" array. Each array element goes through the adapter Moshi resolves for
 * ArchiveAvailabilityRawMonth. fromJson reads names in any order and skips unknown ones. It builds
 * the value after endObject and throws if either field is absent or null. toJson writes "year"
 * first and then "months".
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ArchiveAvailabilityRawYearJsonAdapter(moshi: Moshi) :
    JsonAdapter<ArchiveAvailabilityRawYear>() {

    /**
     * Position 0 maps to year and 1 to months in the when branches of fromJson.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("year", "months")

    @JvmField
    val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "year")

    /**
     * Moshi resolves this adapter once at construction, so every call of fromJson or toJson reuses
     * it.
     */
    @JvmField
    val listOfArchiveAvailabilityRawMonthAdapter:
            JsonAdapter<List<ArchiveAvailabilityRawMonth>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ArchiveAvailabilityRawMonth::class.java),
            emptySet(),
            "months"
        )

    override fun toString(): String =
        buildString(48) {
            append("GeneratedJsonAdapter(").append("ArchiveAvailabilityRawYear").append(')')
        }

    override fun fromJson(reader: JsonReader): ArchiveAvailabilityRawYear {
        reader.beginObject()
        var year: Int? = null
        var months: List<ArchiveAvailabilityRawMonth>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> year = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("year", "year", reader)
                // A nested month that lacks a field makes this call throw, which aborts the whole
                // year.
                1 -> months = listOfArchiveAvailabilityRawMonthAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("months", "months", reader)
                -1 -> {
                    // skipName must come before skipValue so that the reader moves past the
                    // unmatched key and then past its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both fields are required, so an empty object throws a missing-property error for "year".
        return ArchiveAvailabilityRawYear(
            year = year ?: throw Util.missingProperty("year", "year", reader),
            months = months ?: throw Util.missingProperty("months", "months", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: ArchiveAvailabilityRawYear?) {
        // Callers that need null support must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("year")
        intAdapter.toJson(writer, value_.year)
        writer.name("months")
        listOfArchiveAvailabilityRawMonthAdapter.toJson(writer, value_.months)
        writer.endObject()
    }
}
