/*
 * Holds one city's forecast, where the temperature is an integer and the city name and symbol are
 * nullable.
 */
package fi.hs.android.common.api.providers

data class CityWeatherForecast(
    val cityName: String?,
    val temperature: Int,
    val weatherSymbol: String?,
)
