/*
 * Converts a WeatherForecasts wrapper to and from a JSON object whose single property "forecasts"
 * holds an array. Each element goes through the list adapter built once in init. The property is
 * required: a null or absent value fails the read, while an empty array gives an empty list.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Objects

/**
 * JSON adapter for WeatherForecasts data objects.
 */
internal class WeatherForecastsJsonAdapter(moshi: Moshi) : JsonAdapter<WeatherForecasts>() {

    override fun fromJson(reader: JsonReader): WeatherForecasts? {
        var forecasts: List<WeatherForecast>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is the only entry in options; any other name gives -1 and is skipped along
            // with its value.
            when (reader.selectName(options)) {
                0 -> forecasts = listOfWeatherForecastAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("forecasts", "forecasts", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"other": 1} is read to the end without error and then throws
        // missingProperty for forecasts.
        return WeatherForecasts(
                forecasts
                        ?: throw Util.missingProperty("forecasts", "forecasts", reader)
        )
    }

    override fun toJson(writer: JsonWriter, forecasts: WeatherForecasts?) {
        // A null input throws NullPointerException rather than writing JSON null.
        Objects.requireNonNull(forecasts) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("forecasts")
        listOfWeatherForecastAdapter.toJson(writer, forecasts!!.forecasts)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "WeatherForecasts" + ")"
    }

    private val options: JsonReader.Options
    private val listOfWeatherForecastAdapter: JsonAdapter<List<WeatherForecast>>

    init {
        options = JsonReader.Options.of("forecasts")
        // MutableList maps to java.util.List here, so Moshi supplies its collection adapter and
        // looks up the element adapter for WeatherForecast.
        listOfWeatherForecastAdapter = moshi.adapter<List<WeatherForecast>>(
                Types.newParameterizedType(
                        MutableList::class.java,
                        WeatherForecast::class.java
                ),
                emptySet(),
                "forecasts"
        )
    }
}
