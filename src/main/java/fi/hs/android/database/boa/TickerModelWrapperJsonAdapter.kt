/*
 * Reads and writes the single-key object that nests a ticker under "ticker", passing the inner
 * object to the TickerModel adapter obtained from Moshi. Other keys are skipped, and the wrapper
 * is built only after the object ends.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * GeneratedJsonAdapter for [TickerModelWrapper]
 * */
internal class TickerModelWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<TickerModelWrapper>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ticker")

    private val tickerModelAdapter: JsonAdapter<TickerModel> = moshi.adapter(TickerModel::class.java,
        emptySet(), "laneItem")

    /**
     * 40 is the length of "GeneratedJsonAdapter(TickerModelWrapper)".
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("TickerModelWrapper").append(')')
    }

    override fun fromJson(reader: JsonReader): TickerModelWrapper {
        var tickerModel: TickerModel? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails here, and a missing "ticker" key fails at construction below;
                // both errors give the Kotlin name laneItem alongside the JSON name.
                0 -> tickerModel = tickerModelAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("laneItem", "ticker", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TickerModelWrapper(
            laneItem = tickerModel ?: throw Util.missingProperty("laneItem", "ticker", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TickerModelWrapper?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ticker")
        // The inner adapter writes the ticker's own fields, so the output has the same nested
        // shape that fromJson reads.
        tickerModelAdapter.toJson(writer, value_.laneItem)
        writer.endObject()
    }
}
