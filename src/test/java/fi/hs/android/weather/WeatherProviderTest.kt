package fi.hs.android.weather

import android.Manifest
import fi.hs.android.common.settings
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import testing.awaitMain

/**
 * J18: the forecast the weather page and toolbar show (weatherProvider over Database and the
 * stand-in weather backend): the default place, a city chosen in the city chooser, and the nearest
 * city once location is allowed.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherProviderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val settings = settings(app)

    private fun serverToday(lat: Double, lon: Double) =
        JSONObject(URL("${StandInServer.baseUrl()}/weather/today?lat=$lat&lon=$lon").readText())

    @Test
    fun withNoCityChosenAndNoLocationTheDefaultPlacesForecastIsShown() {
        val provider = weatherProvider(StandInWeatherData.database(), settings, StandInWeatherData.locationProvider())

        awaitMain { provider.weatherForecast.value != null }
        val forecast = provider.weatherForecast.value!!
        val expected = serverToday(60.1699, 24.9384)
        assertEquals("Helsinki", forecast.cityName)
        assertEquals(expected.getJSONArray("forecasts").getJSONObject(0).getInt("temperature"), forecast.temperature)
        assertEquals("Helsinki", provider.cityNameObservable.value)
    }

    @Test
    fun aCityChosenInTheChooserReplacesTheDefaultPlace() {
        val provider = weatherProvider(StandInWeatherData.database(), settings, StandInWeatherData.locationProvider())
        settings.weatherCityName = "Oulu"

        awaitMain { provider.weatherForecast.value?.cityName == "Oulu" }
        assertEquals("Oulu", provider.cityNameObservable.value)
        assertEquals(65.0121, provider.cityCoordinatesObservable.value!!.latitude, 0.0001)
    }

    @Test
    fun theNearestCityIsUsedOnlyWhileLocationIsAllowed() {
        val provider = weatherProvider(StandInWeatherData.database(), settings, StandInWeatherData.locationProvider(nearestCity = "Tampere"))
        assertEquals("Helsinki", provider.cityNameObservable.value)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        settings.isLocationEnabled = true
        awaitMain { provider.weatherForecast.value?.cityName == "Tampere" }

        // a city chosen by name wins over the location
        settings.weatherCityName = "Oulu"
        assertEquals("Oulu", provider.cityNameObservable.value)
    }

    @Test
    fun anUnknownSymbolGetsTheDefaultDrawable() {
        val provider = weatherProvider(StandInWeatherData.database(), settings, StandInWeatherData.locationProvider())
        assertEquals(provider.symbolDrawableResId("?"), provider.symbolDrawableResId("lx"))
        assertEquals("+5°", provider.formatTemperature(5))
        assertEquals("0°", provider.formatTemperature(0))
        assertEquals("-3°", provider.formatTemperature(-3))
    }
}
