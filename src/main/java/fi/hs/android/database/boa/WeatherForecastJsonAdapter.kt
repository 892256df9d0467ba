/*
 * Converts a WeatherForecast to and from a JSON object with eight named properties. The init block
 * builds the name table and the member adapters that both fromJson and toJson use. fromJson walks
 * the object once, keeping each recognised value in a local, and checks for required properties
 * only after the closing brace. toJson writes all eight names in a fixed order. Only weatherSymbol
 * may be null or absent; a null or missing value for any other property makes reading fail.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

/**
 * JSON adapter for WeatherForecast data objects.
 */
internal class WeatherForecastJsonAdapter(moshi: Moshi) : JsonAdapter<WeatherForecast>() {

    /**
     * Each local stays null until its name appears; if a name repeats, the later value overwrites
     * the earlier one.
     */
    override fun fromJson(reader: JsonReader): WeatherForecast? {
        var time: String? = null
        var sunrise: String? = null
        var sunset: String? = null
        var temperature: Int? = null
        var windSpeed: Int? = null
        var windDirection: Int? = null
        var weatherSymbol: String? = null
        var weekday: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the position of the name in options, so these branch numbers must
            // follow the order of the strings in init, or values land in the wrong properties.
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected here at once, naming the property and path,
                // instead of being reported later as missing.
                0 -> time = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("time", "time", reader)

                1 -> sunrise = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sunrise", "sunrise", reader)

                2 -> sunset = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sunset", "sunset", reader)

                3 -> temperature = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("temperature", "temperature", reader)

                4 -> windSpeed = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("windSpeed", "windSpeed", reader)

                5 -> windDirection = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("windDirection", "windDirection", reader)

                // weatherSymbol accepts null, so {"weatherSymbol": null} and an absent key both
                // give a null symbol.
                6 -> weatherSymbol = nullableStringAdapter.fromJson(reader)
                7 -> weekday = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("weekday", "weekday", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unknown name and its whole value are consumed, so extra properties in
                    // the payload are tolerated.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Properties that never appeared are caught only here, after endObject. For example, an
        // object lacking "weekday" is read to the end and then throws missingProperty for weekday.
        return WeatherForecast(
                time
                        ?: throw Util.missingProperty("time", "time", reader),
                sunrise
                        ?: throw Util.missingProperty("sunrise", "sunrise", reader),
                sunset
                        ?: throw Util.missingProperty("sunset", "sunset", reader),
                temperature
                        ?: throw Util.missingProperty("temperature", "temperature", reader),
                windSpeed
                        ?: throw Util.missingProperty("windSpeed", "windSpeed", reader),
                windDirection
                        ?: throw Util.missingProperty("windDirection", "windDirection", reader),
                weatherSymbol,
                weekday
                        ?: throw Util.missingProperty("weekday", "weekday", reader)
        )
    }

    override fun toJson(writer: JsonWriter, forecast: WeatherForecast?) {
        // A null forecast throws NullPointerException; writing JSON null needs the nullSafe
        // wrapper the message names.
        Objects.requireNonNull(forecast) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("time")
        stringAdapter.toJson(writer, forecast!!.time)
        writer.name("sunrise")
        stringAdapter.toJson(writer, forecast.sunrise)
        writer.name("sunset")
        stringAdapter.toJson(writer, forecast.sunset)
        writer.name("temperature")
        intAdapter.toJson(writer, forecast.temperature)
        writer.name("windSpeed")
        intAdapter.toJson(writer, forecast.windSpeed)
        writer.name("windDirection")
        intAdapter.toJson(writer, forecast.windDirection)
        writer.name("weatherSymbol")
        // A null symbol is written as JSON null, subject to the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, forecast.weatherSymbol)
        writer.name("weekday")
        stringAdapter.toJson(writer, forecast.weekday)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "WeatherForecast" + ")"
    }

    private val options: JsonReader.Options
    private val stringAdapter: JsonAdapter<String>
    private val intAdapter: JsonAdapter<Int>
    private val nullableStringAdapter: JsonAdapter<String?>

    init {
        // The order of these names sets the indices matched in fromJson.
        options = JsonReader.Options.of(
                "time",
                "sunrise",
                "sunset",
                "temperature",
                "windSpeed",
                "windDirection",
                "weatherSymbol",
                "weekday"
        )
        // The last argument only names the property in the error raised if no adapter can be
        // found. The same String adapter serves every required text property.
        stringAdapter = moshi.adapter(
                String::class.java,
                emptySet(),
                "time"
        )
        intAdapter = moshi.adapter(
                Int::class.javaPrimitiveType,
                emptySet(),
                "temperature"
        )
        // This lookup uses the same String type as stringAdapter. Null is treated differently only
        // because fromJson throws on a null from stringAdapter and keeps a null from this one.
        nullableStringAdapter = moshi.adapter(
                String::class.java,
                emptySet(),
                "weatherSymbol"
        )
    }
}
