package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

/**
 * Weather forecast information.
 */
@JsonClass(generateAdapter = true)
internal data class WeatherForecasts(val forecasts: List<WeatherForecast>)
