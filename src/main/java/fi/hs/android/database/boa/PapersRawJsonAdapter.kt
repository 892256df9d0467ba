/*
 * Reads a JSON object into a PapersRaw and writes one back, handing each field to a Moshi adapter
 * looked up once when this adapter is built. The edition key may be absent, while papers and
 * analyticsMetadata must be present and non-null. Unknown keys are skipped. fromJson maps keys by
 * their index in options, and toJson always writes all three keys in one fixed order.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class PapersRawJsonAdapter(moshi: Moshi) : JsonAdapter<PapersRaw>() {
    /**
     * The capacity 31 matches the 21 characters of "GeneratedJsonAdapter(", nine of "PapersRaw"
     * and the closing parenthesis.
     */
    public override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("PapersRaw").append(')')
    }

    /**
     * The order here sets the indices 0 to 2 used by the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "edition",
        "papers",
        "analyticsMetadata"
    )

    private val nullableEditionCoverModelWrapperAdapter: JsonAdapter<EditionCoverModelWrapper?> =
        moshi.adapter(
            EditionCoverModelWrapper::class.java, emptySet(), "edition"
        )

    /**
     * The adapter is built from a parameterized List of PaperModel so that every array element is
     * read as a PaperModel.
     */
    private val listOfPaperModelAdapter: JsonAdapter<List<PaperModel>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, PaperModel::class.java),
        emptySet(),
        "papers"
    )

    private val analyticsMetadataModelAdapter: JsonAdapter<AnalyticsMetadataModel> = moshi.adapter(
        AnalyticsMetadataModel::class.java, emptySet(), "analyticsMetadata"
    )

    override fun fromJson(reader: JsonReader): PapersRaw {
        // Each field starts null so that absent keys can be detected once the object is closed. A
        // repeated key keeps its last value.
        var edition: EditionCoverModelWrapper? = null
        var papers: List<PaperModel>? = null
        var analyticsMetadata: AnalyticsMetadataModel? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // No null check follows, so a null from the adapter is kept. A missing edition key
                // also leaves this null.
                0 -> edition = nullableEditionCoverModelWrapperAdapter.fromJson(reader)
                1 -> papers = listOfPaperModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "papers", "papers",
                    reader
                )
                2 -> analyticsMetadata = analyticsMetadataModelAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "analyticsMetadata",
                        "analyticsMetadata", reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // This discards the whole value of the unknown key, nested content included,
                    // so the loop resumes at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only papers and analyticsMetadata are checked here, and papers is reported first when
        // both are missing.
        return PapersRaw(
            edition = edition,
            papers = papers ?: throw Util.missingProperty("papers", "papers", reader),
            analyticsMetadata = analyticsMetadata ?: throw Util.missingProperty("analyticsMetadata",
                "analyticsMetadata", reader)
        )
    }

    /**
     * A null value is refused rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: PapersRaw?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("edition")
        // The edition key is written even when its value is null, leaving that case to the
        // nullable adapter.
        nullableEditionCoverModelWrapperAdapter.toJson(writer, value_.edition)
        writer.name("papers")
        listOfPaperModelAdapter.toJson(writer, value_.papers)
        writer.name("analyticsMetadata")
        analyticsMetadataModelAdapter.toJson(writer, value_.analyticsMetadata)
        writer.endObject()
    }
}
