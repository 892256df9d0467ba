/*
 * Builds a WeatherProvider that turns settings, location and database data into weather for one
 * city. The chosen city name feeds the city-coordinates lookup, those coordinates drive the
 * database query for today's weather, and that query yields the single forecast exposed to
 * callers. Callers can also map a weather symbol code to a drawable and format a temperature for
 * display. load re-runs the today query.
 */
package fi.hs.android.weather

import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.db.reload
import fi.hs.android.common.api.location.LocationProvider
import fi.hs.android.common.api.location.NamedLocation
import fi.hs.android.common.api.providers.CityWeatherForecast
import fi.hs.android.common.api.providers.WeatherProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.database.Database
import fi.hs.android.database.boa.WeatherForecastsAndLocation
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

fun weatherProvider(db: Database, settings: Settings, locationProvider: LocationProvider): WeatherProvider =
    object : WeatherProvider {
        // This is lazy because it reads cityCoordinatesObservable, which is declared further down.
        // An eager initializer would run before that property is set.
        private val weatherToday: Observable<DbResult<WeatherForecastsAndLocation>> by lazy {
            db.getWeatherToday(cityCoordinatesObservable)
        }

        // A saved city wins; otherwise the nearest city if location is enabled, else the default location.
        override val cityNameObservable: Observable<String> = settings.weatherCityNameObservable
            .flatMap { cityName ->
                cityName?.let { immutableObservable(it) }
                    ?: locationProvider.nearestCityObservable
                        .join(settings.isLocationEnabledObservable) { nearestCity, locationEnabled ->
                            nearestCity.takeIf { locationEnabled } ?: locationProvider.defaultLocation.name
                        }
            }

        // If the city list is not loaded yet, or no city has exactly the current name, this falls
        // back to the provider's default location, so it never emits null.
        override val cityCoordinatesObservable: Observable<NamedLocation> = db.weatherCities.observable { null }
            .join(cityNameObservable) { cities, currentCity ->
                cities?.find { it.name == currentCity } ?: locationProvider.defaultLocation
            }

        // Only the first forecast is used. Missing data or an empty forecast list gives null
        // instead of a forecast.
        override val weatherForecast: Observable<CityWeatherForecast?> = weatherToday.observable { null }.map { data ->
            data?.forecasts?.firstOrNull()?.let { forecast -> CityWeatherForecast(data.location.name, forecast.temperature, forecast.weatherSymbol) }
        }

        // Codes missing from WEATHER_DRAW_MAP, such as "?", fall back to the default drawable.
        override fun symbolDrawableResId(symbol: String): Int = WEATHER_DRAW_MAP[symbol] ?: DEFAULT_WEATHER_SYMBOL_RES_ID

        // Only positive values get an explicit sign. For example, 5 gives "+5°", 0 gives "0°", and
        // -3 gives "-3°", where the minus sign comes from append itself.
        override fun formatTemperature(temperature: Int): String = buildString {
            if (temperature > 0) append("+")
            append(temperature)
            append("\u00B0")
        }

        override fun load() {
            // Going through weatherToday also creates the lazy query if nothing has observed it
            // yet.
            weatherToday.reload.invoke(true)
        }
    }

private val WEATHER_DESC_MAP: Map<String, String> by lazy {
    mapOf(
        "e" to "Ukkosta",
        "f" to "Sumua",
        "k" to "Pilvistä",
        "l" to "Lumisadetta",
        "o" to "Pakkasta",
        "o2" to "Pakkasta",
        "o3" to "Pakkasta",
        "r" to "Sadetta",
        "s" to "Vesisadetta",
        "t" to "Lumikuuroa",
        "u" to "Selkeää",
        "u*" to "Selkeää",
        "u2" to "Melkein selkeää",
        "u2*" to "Melkein selkeää",
        "u3" to "Puolipilvistä",
        "us" to "Ukkoskuuroja",
        "u4" to "Melkein pilvistä",
        "w" to "Räntäsadetta",
        "x" to "Jäätävää räntäsadetta",
        "ws" to "Lumikuuroa ja jäätävää räntäsadetta",
        "ws1" to "Lumikuuroa ja jäätävää räntäsadetta",
        "ws2" to "Lumikuuroa ja räntäsadetta",
        "ws3" to "Lumikuuroa",
        "ws0" to "Lumikuuroa ja vesikuuroa",
        "ws4" to "Lumikuuroa ja räntäsadetta",
        "?" to "?",
        "lx" to "Jäätävää lumisadetta",
        "tx" to "Jäätävää lumikuuroa",
        "tx1" to "Jäätävää lumikuuroa"
    )
}

/**
 * Several codes share one drawable; for example, every "ws" variant maps to w_36_big. Lookups go
 * through symbolDrawableResId, which handles codes not listed here.
 */
val WEATHER_DRAW_MAP: Map<String, Int> by lazy {
    mapOf(
        "e" to R.drawable.w_35_big,
        "f" to R.drawable.w_18_big,
        "k" to R.drawable.w_6_big,
        "l" to R.drawable.w_26_big,
        "o" to R.drawable.w_7_big,
        "o2" to R.drawable.w_7_big,
        "o3" to R.drawable.w_7_big,
        "r" to R.drawable.w_28_big,
        "s" to R.drawable.w_22_big,
        "t" to R.drawable.w_34_big,
        "u" to R.drawable.w_2_big,
        "u*" to R.drawable.w_2_big,
        "u2" to R.drawable.w_3_big,
        "us" to R.drawable.w_4_big,
        "u3" to R.drawable.w_5_big,
        "u4" to R.drawable.w_6_big,
        "u2*" to R.drawable.w_3_big,
        "w" to R.drawable.w_30_big,
        "x" to R.drawable.w_32_big,
        "ws" to R.drawable.w_36_big,
        "ws1" to R.drawable.w_36_big,
        "ws2" to R.drawable.w_36_big,
        "ws3" to R.drawable.w_36_big,
        "ws0" to R.drawable.w_36_big,
        "ws4" to R.drawable.w_36_big,
        "tx" to R.drawable.w_34_big,
        "tx1" to R.drawable.w_34_big
    )
}

@JvmField
val DEFAULT_WEATHER_SYMBOL_RES_ID: Int = R.drawable.w_2_big
