package fi.hs.android.database.boa

import fi.hs.android.common.api.location.NamedLocation

/**
 * Weather forecast and location information.
 */
data class WeatherForecastsAndLocation(val forecasts: List<WeatherForecast>,
                                       val location: NamedLocation)
