/*
 * True when a forecast exists, checked with the isNotNull extension.
 */
package fi.hs.android.front

import com.fenravo.android.isNotNull
import fi.hs.android.common.api.providers.CityWeatherForecast

@Suppress("NOTHING_TO_INLINE")
internal inline fun FrontActivityHasForecast(forecast: CityWeatherForecast?): Boolean = forecast.isNotNull()
