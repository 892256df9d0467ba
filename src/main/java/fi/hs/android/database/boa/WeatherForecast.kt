/*
 * Weather forecast entry whose times are stored as strings and parsed into Date objects on demand,
 * using one shared format.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@JsonClass(generateAdapter = true)
data class WeatherForecast(
        val time: String,
        val sunrise: String,
        val sunset: String,
        val temperature: Int,
        val windSpeed: Int,
        val windDirection: Int,
        val weatherSymbol: String?,
        val weekday: String
) {
    /**
     * Parsed again on every access. Access is synchronized on the shared SimpleDateFormat because
     * that class is not thread-safe. The pattern has no zone, so the text is read in the default
     * time zone. Malformed text throws ParseException.
     */
    val timeDt: Date
        get() = synchronized(weatherDateFormat) { weatherDateFormat.parse(time) }

    val sunriseDt: Date
        get() = synchronized(weatherDateFormat) { weatherDateFormat.parse(sunrise) }

    val sunsetDt: Date
        get() = synchronized(weatherDateFormat) { weatherDateFormat.parse(sunset) }
}

/**
 * The date format of the weather forecast dates.
 */
private val weatherDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
