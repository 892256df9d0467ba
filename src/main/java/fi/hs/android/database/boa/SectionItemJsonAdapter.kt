/*
 * Converts SectionItem to and from a JSON object with the keys laneItem and article, both required
 * and non-null. Decoding of each value is handed to the LaneItemWrapper and ArticleModel adapters
 * from the given Moshi instance, and unknown keys are skipped. Only the two constructor properties
 * are written, so teaser is not part of the JSON and is derived again on reading.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SectionItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SectionItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("laneItem", "article")

    private val laneItemWrapperAdapter: JsonAdapter<LaneItemWrapper> = moshi.adapter(
        LaneItemWrapper::class.java,
        emptySet(),
        "laneItem",
    )

    private val articleModelAdapter: JsonAdapter<ArticleModel> = moshi.adapter(
        ArticleModel::class.java,
        emptySet(),
        "article",
    )

    override fun toString(): String = "GeneratedJsonAdapter(SectionItem)"

    override fun fromJson(reader: JsonReader): SectionItem {
        reader.beginObject()
        var laneItem: LaneItemWrapper? = null
        var article: ArticleModel? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either key throws JsonDataException at once. A missing key is
                // caught only when the model is built.
                0 -> laneItem = laneItemWrapperAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "laneItem",
                    "laneItem",
                    reader
                )
                1 -> article = articleModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "article",
                    "article",
                    reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Building the model can also throw IllegalStateException from SectionItem when the
        // decoded lane item is not a teaser wrapper.
        return SectionItem(
            laneItem = laneItem ?: throw Util.missingProperty("laneItem", "laneItem", reader),
            article = article ?: throw Util.missingProperty("article", "article", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: SectionItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("laneItem")
        // laneItem is internal to SectionItem, so this adapter can read it only from within the
        // same module.
        laneItemWrapperAdapter.toJson(writer, value_.laneItem)
        writer.name("article")
        articleModelAdapter.toJson(writer, value_.article)
        writer.endObject()
    }
}
