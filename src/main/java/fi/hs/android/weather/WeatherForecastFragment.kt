/*
 * Shows a weather screen with a large view for the first forecast entry and a row for every entry,
 * over a background gradient blended between day and night colours by the time of day. On attach,
 * two subscriptions combine the loading flags and the today and forecast data from the database,
 * all keyed by one coordinates observable, and push them to the view on the main thread. Detach
 * closes them. Tapping the city opens a picker whose first entry is the current location. A choice
 * updates the stored city name, the city label and analytics, and may first ask for location
 * permission. Pull to refresh scrolls to the top and reloads both queries.
 */
package fi.hs.android.weather

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.fenravo.android.FenravoUtils
import com.fenravo.android.extensions.applicationLocale
import com.fenravo.android.extensions.argumentStringOpt
import com.fenravo.android.extensions.context
import com.fenravo.android.extensions.isAttachedToActivityAndViewIsCreated
import com.fenravo.android.extensions.lifecycleActivity
import com.fenravo.android.extensions.logd
import com.fenravo.android.extensions.visibleIf
import com.fenravo.android.pass
import com.fenravo.android.time.Timestamp
import fi.hs.android.common.PermissionProvider
import fi.hs.android.common.ScreenUtils
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.db.reload
import fi.hs.android.common.api.location.LocationProvider
import fi.hs.android.common.api.location.NamedLocation
import fi.hs.android.common.api.providers.WeatherProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.setup
import fi.hs.android.common.ui.SnapActivity
import fi.hs.android.common.ui.dialog.alertDialogBuilder
import fi.hs.android.common.ui.dialog.setNegativeButtonSnap
import fi.hs.android.common.ui.dialog.setPositiveButtonSnap
import fi.hs.android.common.ui.dialog.snapDismiss
import fi.hs.android.common.ui.dialog.snapShow
import fi.hs.android.common.ui.snapActivity
import fi.hs.android.database.Database
import fi.hs.android.database.whenComplete
import fi.hs.android.database.boa.WeatherForecast
import fi.hs.android.database.boa.WeatherForecasts
import fi.hs.android.database.boa.WeatherForecastsAndLocation
import fi.hs.android.weather.databinding.WeatherDayBinding
import fi.hs.android.weather.databinding.WeatherFragmentBinding
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.runAndOnChangeOnMain
import mu.KotlinLogging
import org.koin.android.ext.android.inject
import java.text.SimpleDateFormat
import kotlin.math.abs

private val logger = KotlinLogging.logger {}

/**
 * With no page id set, page falls back to the first WEATHER feature page, so createFragment is the
 * way to target a specific page.
 */
class WeatherForecastFragment : Fragment() {

    /**
     * Builds and shows the city picker. onSelectCityClick posts it to the main looper with the
     * city list loaded from the database.
     */
    private class CityPickerAction(
            private val fragment: WeatherForecastFragment,
            private val cities: List<NamedLocation>
    ) : () -> Unit {

        override fun invoke() {
            // The database callback can arrive after the view is gone, and without this check the
            // fragment's resources and activity would be used while detached.
            if (!fragment.isAttachedToActivityAndViewIsCreated) {
                return
            }

            //take all cities in one list and add the option to choose between
            // current location and selecting a city.
            val citiesNames =
                    arrayOf(fragment.resources.getString(R.string.weather_locate_label)) +
                            (arrayOf(fragment.locationProvider.defaultLocation.name) +
                                    cities.map(NamedLocation::name)).sorted().distinct()

            //Which one is currently selected
            val selectedCityName = fragment.weatherProvider.cityNameObservable.value

            // Index 0 is always the locate entry, and sorting and distinct apply only to the rest:
            // default Helsinki with cities Turku, Espoo and Helsinki gives [locate, Espoo,
            // Helsinki, Turku]. When a city is stored or location is off, the shown city's index
            // is used, and indexOfFirst gives -1 for a missing name, which leaves no item checked.
            val preselectedIndex =
                    if (fragment.settings.weatherCityName != null || !fragment.settings.isLocationEnabled) {
                        citiesNames.indexOfFirst { it == selectedCityName }
                                .logd(logger) { "Settings.Index: ${preselectedIndexLogMessage(citiesNames)}" }
                    } else {
                        0
                    }

            // No dialog is shown without an activity. The shown dialog is kept in currentDialog so
            // that the choice handler can dismiss it.
            fragment.lifecycleActivity?.let { context ->
                alertDialogBuilder(context) {
                    setTitle(R.string.weather_chooseLocation_label)
                    // Each tap on an item applies that choice at once, since the dialog has no
                    // confirm button.
                    setSingleChoiceItems(citiesNames, preselectedIndex) { _, choice ->
                        fragment.setSelectedCityAndLoadWeather(context, choice, citiesNames)
                    }
                }.apply { snapShow() }.let { fragment.currentDialog = it }
            }
        }

        /**
         * Logs the index of the stored city name, which is -1 when none is stored, so it can
         * differ from preselectedIndex when location is off.
         */
        private fun preselectedIndexLogMessage(citiesNames: Array<String>) =
                "When offering up selection to the user we have to pre-select one option.\n" +
                        "If the user has picked a city we will preselect that one and otherwise we default to the current location.\n" +
                        "Currently selected index: ${citiesNames.indexOfFirst { name -> name == fragment.settings.weatherCityName }}"

    }

    companion object {

        /**
         * Sets pageId through the argumentStringOpt delegate right after construction, before the
         * fragment is attached.
         */
        fun createFragment(pageId : String): WeatherForecastFragment {
            val fragment = WeatherForecastFragment()
            fragment.pageId = pageId
            return fragment
        }

    }

    private fun cityIndexZeroLogMessage() =
            "Current location selected: if location is enabled it is used right away,\n" +
                    "otherwise the user is asked to allow locating."

    private fun cityChangedLogMessage(selection: Int, selectedCityName: String?) =
            "cityChanged: $selectedCityName\n" +
                    "selected index: $selection"


    /**
     * Builds debug text for one data update: the location and, for each forecast, its time,
     * temperature, wind and symbol, with quote-newline-quote as prefix and separator.
     */
    private fun locationLogMessage(data: WeatherForecastsAndLocation): String {
        val forecasts = data.forecasts.joinToString("\"\n\"", "\"\n\"") {
            "time: ${it.timeDt.toString()}\n" +
                    "time_temperature: ${it.temperature} - ${it.time}\n" +
                    "windSpeed: ${it.windSpeed}\n" +
                    "windDirection: ${it.windDirection}\n" +
                    "weatherSymbol: ${it.weatherSymbol}"
        }

        return "location: ${data.location}\nforecasts: $forecasts"
    }

    private val permissionProvider by inject<PermissionProvider>()
    private val weatherProvider by inject<WeatherProvider>()
    private val locationProvider by inject<LocationProvider>()
    private val settings by inject<Settings>()
    private val analytics by inject<Analytics>()
    private val db by inject<Database>()
    /**
     * Because this is lazy, the cast runs on first request, and the fragment's activity must be a
     * SnapActivity at that point.
     */
    private val locationPermission by lazy { permissionProvider.createLocationPermission(lifecycleActivity as SnapActivity) }
    private var pageId: String? by argumentStringOpt()
    private val remoteConfigComponent by inject<Observable<RemoteConfig>>()
    private val remoteConfig by remoteConfigComponent
    /**
     * Evaluated on first use. An unknown page id throws, and with no page id
     * the first WEATHER feature page is used, which throws if there is none.
     */
    private val page by lazy {
        pageId?.let { requireNotNull(remoteConfig.pages.pageById(it)) { "page id must point to a page" } }
                ?: remoteConfig.pages.featurePages(RemoteConfig.Page.FeatureType.WEATHER).first()
    }

    /**
     * Null before onCreateView, so the subscription callbacks reach it only through safe calls.
     */
    var binding: WeatherFragmentBinding? = null
    /**
     * Holds the last dialog shown, either the picker or the location terms dialog. A choice in the
     * picker dismisses whatever is held here.
     */
    var currentDialog: AlertDialog? = null

    /**
     * RGB components in the range 0 to 1 for the top and bottom of the gradient at full day and
     * full night. getTopColor and getBottomColor blend them.
     */
    private var dayBottomColorArray = floatArrayOf(0.104f, 0.505f, 0.799f)
    private var nightBottomColorArray = floatArrayOf(0.099f, 0.241f, 0.338f)
    private var dayTopColorArray = floatArrayOf(0.874f, 0.945f, 0.985f)
    private var nightTopColorArray = floatArrayOf(0.015f, 0.058f, 0.087f)


    /**
     * Both database queries take this same observable, so today's data and the forecast follow the
     * same location.
     */
    private val coordinatesObservable by lazy { weatherProvider.cityCoordinatesObservable }

    private val weatherForecast by lazy { db.getWeatherForecast(coordinatesObservable) }
    private val weatherToday by lazy { db.getWeatherToday(coordinatesObservable) }

    /**
     * Assigned in onAttach and closed in onDetach.
     */
    private var loadSubscription: Subscription? = null
    private var dataSubscription: Subscription? = null
    private var weatherCityNameSubscription: Subscription? = null

    /**
     * Loads the city list, then posts the picker to the main looper so that it runs on the main
     * thread. A null list becomes empty, which leaves only the locate and default entries.
     */
    private val onSelectCityClick = View.OnClickListener {
        db.weatherCities.whenComplete { cities ->
            Handler(Looper.getMainLooper()).post(CityPickerAction(this, cities.orEmpty()))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Subscriptions start at attach, before any view exists, and their callbacks handle a null
        // binding.
        setupSubscriptions()
    }

    override fun onDetach() {
        super.onDetach()

        // Closes what onAttach opened. A later attach opens new subscriptions.
        FenravoUtils.close(weatherCityNameSubscription, dataSubscription, loadSubscription)
    }

    private fun setupSubscriptions() {
        // The spinner shows while either query is loading, so a pair of false and true keeps it
        // on.
        loadSubscription = db.isWeatherTodayLoading(coordinatesObservable).join(db.isWeatherForecastLoading(coordinatesObservable), ::loadingFlagsCombiner).runAndOnChangeOnMain {
            binding?.weatherSwipeRefresh?.isRefreshing = it.first || it.second
        }

        // observable { null } yields null before data exists, and both values must be present
        // before anything is shown.
        dataSubscription = weatherToday.observable { null }.join(weatherForecast.observable { null }, ::weatherCombiner).runAndOnChangeOnMain {
            if (it.first == null || it.second == null) return@runAndOnChangeOnMain
            logger.debug { locationLogMessage(it.first!!) }
            // Placed after the log call, so updates that arrive without a view are logged but not
            // drawn.
            if (!isAttachedToActivityAndViewIsCreated) return@runAndOnChangeOnMain
            // The label follows the location attached to today's data.
            updateCity(it.first!!.location.name)
            val forecastsToday = mutableListOf<WeatherForecast>()


            with(forecastsToday) {
                // Today's entries come first, and forecast entries whose time already appears
                // today are dropped: today's 12:00 and 15:00 plus forecast 15:00 and 18:00 give
                // 12:00, 15:00 and 18:00.
                val today = it.first!!.forecasts.map { it.time }.toSet()
                addAll(it.first!!.forecasts)
                val filteredForecasts = it.second!!.forecasts.filterNot { forecast ->
                    today.contains(forecast.time)
                }
                addAll(filteredForecasts)
            }
            updateWeatherData(forecastsToday)
        }
    }

    private fun loadingFlagsCombiner(isTodayLoading: Boolean, isForecastLoading: Boolean) = Pair(isTodayLoading, isForecastLoading)

    private fun weatherCombiner(todayWeatherData: WeatherForecastsAndLocation?, weatherData: WeatherForecasts?) =
            Pair(todayWeatherData, weatherData)


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = WeatherFragmentBinding.inflate(inflater, container, false)

        // Pull to refresh scrolls up and forces both queries to reload. The loading subscription
        // then drives the spinner.
        binding!!.weatherSwipeRefresh.setup {
            scrollToTop()
            weatherToday.reload(true)
            weatherForecast.reload(true)
        }

        binding!!.cityLayout.setOnClickListener(onSelectCityClick)

        // The initial background uses weight 1, the full day colours, until data gives a weight
        // based on the time.
        GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(getTopColor(1f), getBottomColor(1f))).apply {
            shape = GradientDrawable.RECTANGLE
            gradientRadius = 270f
        }.also {
            binding!!.colorbg.background = it
        }

        return binding!!.root
    }

    /**
     * Marks the start of the current viewing period and is the base for the disappear event's
     * duration. It is set in onStart and when a new city appears, and cleared in onStop and after
     * a disappear event.
     */
    private var analyticsStartTimeStamp: Timestamp.RelativeTime? = null
    /**
     * Holds the city that was last reported as appearing.
     */
    private var analyticsCurrentCity: String? = null

    override fun onStart() {
        super.onStart()

        analyticsStartTimeStamp = Timestamp.RelativeTime.now()
    }

    override fun onStop() {
        super.onStop()

        analyticsStartTimeStamp = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        ScreenUtils.dpToPx(10f, lifecycleActivity)
    }

    /**
     * Rebuilds the list on every data update. The first entry fills the big view, and every entry,
     * the first included, gets a row. An empty list clears the rows and leaves the big view as it
     * was.
     */
    private fun updateWeatherData(forecastsToday: List<WeatherForecast>) {
        binding?.weatherDays?.removeAllViewsInLayout()
        forecastsToday.firstOrNull()?.let {
            setBigWeatherView(it)
        }
        binding?.weatherDays?.run {
            forecastsToday.map {
                getWeatherView(it, this)
            }.forEach {
                addView(it)
            }
        }
        // removeAllViewsInLayout does not request a redraw by itself, so the container is
        // invalidated once the rows are back.
        binding?.weatherDays?.invalidate()
    }

    //sends a disappear event with the viewing time for the previously shown city
    //and an appear event for the newly selected one.
    private fun sendWeatherAnalytics(selectedCityName: String) =
        lifecycleActivity?.let { activity ->
            //disappear from current city if apply
            val nameChanged = selectedCityName !== analyticsCurrentCity
            // A disappear event needs a previous city that differs from the new one and a running
            // timer. Its duration is the time since that timer started.
            val currentCity = analyticsCurrentCity?.takeUnless { it === selectedCityName }
            val startTime = analyticsStartTimeStamp.takeIf { currentCity != null }
            if (currentCity != null && startTime != null) {
                analytics.sendSectionView(activity, page.name, EventType.appear(false), sectionHierarchy = listOf("${page.name} $currentCity"), duration = startTime.elapsed, page = page)
                analyticsStartTimeStamp = null
            }

            // The new city restarts the timer and gets an appear event with no duration.
            if (nameChanged) {
                analyticsCurrentCity = selectedCityName
                analyticsStartTimeStamp = Timestamp.RelativeTime.now()
                analytics.sendSectionView(activity, page.name, EventType.appear(true), sectionHierarchy = listOf("${page.name} $selectedCityName"), page = page)
            }
        }

    private fun setSelectedCityAndLoadWeather(context: Context, selection: Int, names: Array<String>) {
        //The user has set a selection either the current location or a specific city.
        currentDialog?.snapDismiss()
        if (selection == 0) {
            //Index 0 is the current location.
            logger.debug { cityIndexZeroLogMessage() }
            //If the user has location enabled the current location is used right away,
            //otherwise we show a dialog which enables the user to change its decision.
            if (settings.isLocationEnabled) {
                // A null stored city name is what the picker reads as the current location being
                // in use.
                settings.weatherCityName = null
                scrollToTop()
            } else {
                // The stored city stays as it is unless permission is granted in that dialog.
                showDialogConfirmTerms(context)
            }
        } else {
            var selectedCityName = names[selection]
            // Picking the city that is already stored does nothing, so no duplicate label update
            // or analytics events follow.
            if (selectedCityName != settings.weatherCityName) {
                logger.debug { cityChangedLogMessage(selection, selectedCityName) }
                updateCity(selectedCityName)

                //analytics for the previously shown city are sent before the new city is stored.
                sendWeatherAnalytics(selectedCityName)
                settings.weatherCityName = selectedCityName
            }
        }
    }

    private fun scrollToTop() {
        binding?.scrollView?.smoothScrollTo(0, 0)
    }

    /**
     * The dialog is not cancelable, so the user must press one of the two buttons. Only a granted
     * permission switches to the current location, while a refusal or the negative button changes
     * nothing.
     */
    private fun showDialogConfirmTerms(context: Context) {
        context.snapActivity?.let { activity ->
            alertDialogBuilder(activity) {
                setCancelable(false)
                setPositiveButtonSnap(R.string.weather_locate_positive_label) { _, _ ->
                    locationPermission.request { granted, _ ->
                        if (granted) {
                            settings.weatherCityName = null
                            scrollToTop()
                        }
                    }
                }
                setNegativeButtonSnap(R.string.weather_locate_negative_label) { _, _ -> pass }
                setTitle(R.string.app_name)
                setMessage(R.string.weather_locationSending_description)
            }.apply { snapShow() }.let {
                // Replaces the picker, which was already dismissed, as the dialog held in
                // currentDialog.
                currentDialog = it
            }

        }
    }

    /**
     * Fills the big view from one forecast. The background is recomputed only when sunrise, sunset
     * and time are all known, and otherwise the previous gradient stays.
     */
    private fun setBigWeatherView(forecast: WeatherForecast) {
        binding?.run {
            weekday.text = forecast.weekday.capitalize(context.applicationLocale)
            temperature.text = forecast.getFormattedTemperature()
            date.text = forecast.getFormattedTime()
            wind.text = resources.getString(R.string.weather_windSpeed, forecast.windSpeed)

            val sunrise = forecast.sunriseDt
            val sunset = forecast.sunsetDt
            val time = forecast.timeDt
            if (sunrise != null && sunset != null && time != null) {
                //weight of the day colours by the distance of the forecast time from midday
                val midday = (sunrise.time / -1000 + sunset.time / -1000) / 2f
                val diff = (midday - time.time / -1000) / 43200
                // For diff between -1 and 1 this is 1 - |diff|: a forecast 10800 seconds after the
                // midpoint gives diff 0.25 and weight 0.75, and the midpoint itself gives weight
                // 1.
                val scale = abs(if (diff > 0) 1 - diff else 1 + diff)
                GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(getTopColor(scale), getBottomColor(scale))).apply {
                    shape = GradientDrawable.RECTANGLE
                    gradientRadius = 270f
                }.also {
                    colorbg.background = it
                }
            }
            // The raw windDirection value is used directly as the view rotation in degrees.
            windimage.rotation = forecast.windDirection.toFloat()
            // A null symbol reaches the provider's lookup as an empty string.
            val weatherDrawable = weatherProvider.symbolDrawableResId(forecast.weatherSymbol.orEmpty())
            bigImage.setImageResource(weatherDrawable)
        }
    }

    /**
     * Positive values get a plus sign, while zero and negatives get none: 5 gives +5°, 0 gives 0°,
     * -3 gives -3°.
     */
    private fun WeatherForecast.getFormattedTemperature(): String {
        val temp = StringBuilder()
        if (temperature > 0) temp.append("+")
        return temp.append(temperature).append("°").toString()
    }

    /**
     * Gives hour, minute and short weekday in the app locale, capitalized, for the rows. It is
     * empty when there is no context or no time.
     */
    private fun WeatherForecast.getFormattedDate(): String =
            context?.applicationLocale?.let { locale -> timeDt?.let { date -> SimpleDateFormat("HH:mm EE", locale).format(date).capitalize(locale) } }
                    ?: ""

    /**
     * Gives hour and minute only, for the big view, and is empty in the same cases.
     */
    private fun WeatherForecast.getFormattedTime(): String =
            context?.applicationLocale?.let { locale -> timeDt?.let { date -> SimpleDateFormat("HH:mm", locale).format(date) } }
                    ?: ""

    /**
     * A null name hides the label.
     */
    private fun updateCity(selectedCityName: String?) {
        binding?.let {
            it.city.text = selectedCityName
            it.city.visibleIf { selectedCityName != null }
        }
    }

    /**
     * The row is inflated without being attached, and updateWeatherData adds the returned root
     * itself.
     */
    private fun getWeatherView(forecast: WeatherForecast, container: ViewGroup): View {
        val weatherDayBinding = WeatherDayBinding.inflate(layoutInflater, container, false)
        with(weatherDayBinding) {
            date.text = forecast.getFormattedDate()
            temperature.text = forecast.getFormattedTemperature()
            wind.text = container.context.getString(R.string.weather_windSpeed, forecast.windSpeed)
            windArrow.rotation = forecast.windDirection.toFloat()
            image.setImageResource(weatherProvider.symbolDrawableResId(forecast.weatherSymbol.orEmpty()))
        }
        return weatherDayBinding.root
    }

    /**
     * Blends each channel linearly, with weight 1 giving the day colour and 0 the night colour,
     * then scales to 0 to 255 and truncates: weight 1 gives top rgb(222, 240, 251).
     */
    private fun getTopColor(weight: Float): Int {
        return Color.rgb(
                ((dayTopColorArray[0] * weight + nightTopColorArray[0] * (1 - weight)) * 255).toInt(),
                ((dayTopColorArray[1] * weight + nightTopColorArray[1] * (1 - weight)) * 255).toInt(),
                ((dayTopColorArray[2] * weight + nightTopColorArray[2] * (1 - weight)) * 255).toInt()
        )
    }

    /**
     * Applies the same blend to the bottom colour: at weight 0.5 the red channel is (0.104 +
     * 0.099) / 2 * 255 = 25.88, truncated to 25.
     */
    private fun getBottomColor(weight: Float): Int {
        return Color.rgb(
                ((dayBottomColorArray[0] * weight + nightBottomColorArray[0] * (1 - weight)) * 255).toInt(),
                ((dayBottomColorArray[1] * weight + nightBottomColorArray[1] * (1 - weight)) * 255).toInt(),
                ((dayBottomColorArray[2] * weight + nightBottomColorArray[2] * (1 - weight)) * 255).toInt()
        )
    }

}
