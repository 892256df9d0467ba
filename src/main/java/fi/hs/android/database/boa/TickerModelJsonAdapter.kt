/*
 * Converts a ticker JSON object to and from TickerModel, matching keys through a prebuilt option
 * table and handing each value to a String adapter taken from the Moshi instance. fromJson
 * collects fields into locals while streaming, then checks the required ones once the object
 * closes. toJson always writes all five keys in a fixed order. Nullable and non-null string
 * adapters are kept apart so that a null in a required field is caught at the value where it
 * occurs.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * GeneratedJsonAdapter for [TickerModel]
 * */
class TickerModelJsonAdapter(moshi: Moshi) : JsonAdapter<TickerModel>() {
    /**
     * The order of keys here fixes the indexes that selectName returns, so the branches in
     * fromJson must follow this list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "articleId",
        "url",
        "mainHeader",
        "storyLogo",
        "theme"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "articleId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "mainHeader")

    /**
     * Capacity 33 matches "GeneratedJsonAdapter(TickerModel)": 21 + 11 + 1 characters.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("TickerModel").append(')')
    }

    override fun fromJson(reader: JsonReader): TickerModel {
        var articleId: String? = null
        var url: String? = null
        var mainHeader: String? = null
        var storyLogo: String? = null
        var theme: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> articleId = nullableStringAdapter.fromJson(reader)
                1 -> url = nullableStringAdapter.fromJson(reader)
                // An explicit JSON null fails here, while an absent key fails only after the loop;
                // a repeated key keeps its last value.
                2 -> mainHeader = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mainHeader",
                        "mainHeader", reader)
                3 -> storyLogo = nullableStringAdapter.fromJson(reader)
                4 -> theme = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("theme",
                        "theme", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // articleId, url and storyLogo stay null when absent; the choice of Target from articleId
        // or url is made in TickerModel itself.
        return TickerModel(
            articleId = articleId,
            url = url,
            mainHeader = mainHeader ?: throw Util.missingProperty("mainHeader", "mainHeader",
                reader),
            storyLogo = storyLogo,
            theme = theme ?: throw Util.missingProperty("theme", "theme", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TickerModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("articleId")
        nullableStringAdapter.toJson(writer, value_.articleId)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("mainHeader")
        stringAdapter.toJson(writer, value_.mainHeader)
        writer.name("storyLogo")
        nullableStringAdapter.toJson(writer, value_.storyLogo)
        writer.name("theme")
        stringAdapter.toJson(writer, value_.theme)
        writer.endObject()
    }
}
