/*
 * Returns the forecast's city name, or null without a forecast.
 */
package fi.hs.android.front

import fi.hs.android.common.api.providers.CityWeatherForecast

@Suppress("NOTHING_TO_INLINE")
internal inline fun FrontActivityCityName(forecast: CityWeatherForecast?): String? = forecast?.cityName
