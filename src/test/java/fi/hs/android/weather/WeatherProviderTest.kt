/*
 * Checks the weather provider the app registers in Koin, in three parts. First, the weather
 * activity shows the default city's temperature and switches to a city picked in the chooser
 * dialog. Second, a provider built with a fake LocationProvider follows the nearest-city rule.
 * Third, temperature formatting and the fallback symbol. Expected temperatures are fetched
 * directly from StandInServer's weather endpoint and formatted with the same formatTemperature, so
 * the assertions follow the server's data rather than fixed numbers.
 */
package fi.hs.android.weather

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import fi.hs.android.common.api.location.LocationProvider
import fi.hs.android.common.api.providers.WeatherProvider
import fi.hs.android.common.api.settings.Settings
import info.ljungqvist.yaol.immutableObservable
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import testing.waitFor
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import testing.fake

/**
 * Through the app's own start and Koin modules: the weather page shows the stand-in server's forecast for
 * the default place, and for a city chosen in the city chooser; the nearest city while location is allowed.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherProviderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val settings: Settings get() = GlobalContext.get().get()
    private val weather: WeatherProvider get() = GlobalContext.get().get()

    @Before
    fun setUp() = StandInServer.start()

    /** The temperature the server gives now for the place at the coordinates, as the page shows it. */
    private fun serverTemperature(lat: Double, lon: Double) = weather.formatTemperature(
        JSONObject(URL("${StandInServer.baseUrl()}/weather/today?lat=$lat&lon=$lon").readText())
            .getJSONArray("forecasts").getJSONObject(0).getInt("temperature"))

    @Test
    fun theWeatherPageShowsTheDefaultPlacesForecastAndACityChosenInTheChooser() {
        val page = Robolectric.buildActivity(WeatherActivityPortrait::class.java, WeatherActivity.createIntent(app, settings)).setup().get()
        val city = page.findViewById<TextView>(R.id.city)
        val temperature = page.findViewById<TextView>(R.id.temperature)
        // The city label is waited for first, and the temperature is compared only after that.
        waitFor { city.text.takeIf { it == "Helsinki" } }
        assertEquals(serverTemperature(60.1699, 24.9384), temperature.text.toString())

        page.findViewById<View>(R.id.cityLayout).performClick()
        // Waits until the chooser dialog's list has more than one child laid out, so positions can
        // be searched.
        val chooser = waitFor { (ShadowDialog.getLatestDialog() as AlertDialog?)?.listView?.takeIf { it.childCount > 1 } }
        // Searches the adapter's items for Oulu. first throws if it is not among them.
        val oulu = (0 until chooser.count).first { chooser.getItemAtPosition(it) == "Oulu" }
        // performItemClick passes the row's view, position and id, as a tap on that row would.
        chooser.performItemClick(chooser.getChildAt(oulu), oulu, chooser.getItemIdAtPosition(oulu))
        val ouluTemperature = serverTemperature(65.0121, 25.4651)
        waitFor { temperature.text.takeIf { it == ouluTemperature } }
        assertEquals("Oulu", city.text.toString())
    }

    @Test
    fun theNearestCityIsUsedOnlyWhileLocationIsAllowed() {
        // The fake returns the app's own default location and always reports Tampere as nearest,
        // so only the settings decide which city is used.
        val location = fake<LocationProvider>(
            "getDefaultLocation" to GlobalContext.get().get<LocationProvider>().defaultLocation,
            "getNearestCityObservable" to immutableObservable("Tampere"),
        )
        val provider = weatherProvider(GlobalContext.get().get(), settings, location)
        // Before permission and the location setting are given, the default city's name is used.
        assertEquals("Helsinki", provider.cityNameObservable.value)

        // Both the fine-location permission and isLocationEnabled are set before the nearest city
        // may replace the default.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        settings.isLocationEnabled = true
        waitFor { provider.weatherForecast.value?.cityName?.takeIf { it == "Tampere" } }

        // a city chosen by name wins over the location
        settings.weatherCityName = "Oulu"
        assertEquals("Oulu", provider.cityNameObservable.value)
    }

    @Test
    fun anUnknownSymbolGetsTheDefaultDrawable() {
        // Both "?" and "lx" must map to the same resource, the fallback for codes the provider
        // does not recognise.
        assertEquals(weather.symbolDrawableResId("?"), weather.symbolDrawableResId("lx"))
        // Positive values get a plus sign, zero gets none and negatives a minus, each followed by
        // the degree sign.
        assertEquals("+5°", weather.formatTemperature(5))
        assertEquals("0°", weather.formatTemperature(0))
        assertEquals("-3°", weather.formatTemperature(-3))
    }
}
