/*
 * A Moshi adapter that reads and writes LoadedData as a JSON object with the keys issue and
 * accessed. It hands each value to the RawIssue or Long adapter that Moshi supplies.
 */
package fi.hs.android.issues

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import fi.hs.android.common.api.model.RawIssue

class LoadedDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoadedData>() {

    /**
     * The position of each name gives the index that selectName returns: 0 is issue and 1 is
     * accessed, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("issue", "accessed")

    private val rawIssueAdapter: JsonAdapter<RawIssue> = moshi.adapter(RawIssue::class.java, emptySet(), "issue")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "accessed")

    override fun toString(): String = "GeneratedJsonAdapter(${"LoadedData"})"

    override fun fromJson(reader: JsonReader): LoadedData {
        reader.beginObject()
        var issue: RawIssue? = null
        var accessed: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws at once. If a key repeats, the later value
                // overwrites the earlier one.
                0 -> issue = rawIssueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issue", "issue", reader)
                1 -> accessed = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessed", "accessed", reader)
                -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
            }
            }
        }
        reader.endObject()
        // Absence is checked only after the whole object is read, so a missing key fails with
        // missingProperty rather than during parsing.
        return LoadedData(
            issue = issue ?: throw Util.missingProperty("issue", "issue", reader),
            accessed = accessed ?: throw Util.missingProperty("accessed", "accessed", reader)
        )
    }

    /**
     * A null value is rejected, so callers that need nulls must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: LoadedData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("issue")
        rawIssueAdapter.toJson(writer, value_.issue)
        writer.name("accessed")
        longAdapter.toJson(writer, value_.accessed)
        writer.endObject()
    }
}
