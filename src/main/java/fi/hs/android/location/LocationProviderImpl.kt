/*
 * Tracks the device position through the fused location client and maps each fix to the name of
 * the nearest weather city. Fixes are written to a location observable, which is joined with the
 * database city list; each recomputed name is written to nearestCityObservable. The join of the
 * location setting and the foreground flag decides when start or stop runs, and both guard a
 * shared started flag under a lock. When Play services, permission or the setting is missing, the
 * default coordinates and city from resources replace the current state.
 */
package fi.hs.android.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.fenravo.android.time.SystemCurrentTimeMillisTimeSource
import com.fenravo.android.time.seconds
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.location.LocationProvider
import fi.hs.android.common.api.location.NamedLocation
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.utils.GoogleServices
import fi.hs.android.database.Database
import info.ljungqvist.yaol.mutableObservable
import kotlin.math.pow
import kotlin.math.sqrt

fun locationProvider(
        context: Context,
        db: Database,
        settings: Settings,
        unpersistedSettings: UnpersistedSettings,
        analytics: Analytics
): LocationProvider = object : LocationProvider {

    private val defaultLocationConfig: Location = run {
        val config = Location("DEFAULT")
        config.time = SystemCurrentTimeMillisTimeSource.getTimeMs()
        config.latitude = context.getString(R.string.location_default_latitude).toDouble()
        config.longitude = context.getString(R.string.location_default_longitude).toDouble()
        config
    }

    override val defaultLocation: NamedLocation =
            object : NamedLocation {
                override val name: String =
                        context.getString(R.string.location_default_city)
                override val latitude: Double =
                        defaultLocationConfig.latitude
                override val longitude: Double =
                        defaultLocationConfig.longitude
            }

    // Starts at the default city name, so observers have a value before any fix arrives.
    override val nearestCityObservable =
            mutableObservable(defaultLocation.name)
    private var nearestCity by nearestCityObservable

    // Starts at the default fix; each write through the location delegate feeds the join that
    // recomputes the nearest city.
    private val locationObservable =
            mutableObservable(defaultLocationConfig)
    private var location by locationObservable

    private var isStarted = false

    private val fusedLocationClient: FusedLocationProviderClient =
            FusedLocationProviderClient(context.applicationContext)

    // Built lazily, so the resources are first read when start reaches requestLocationUpdates, and
    // every later start reuses the same request.
    private val locationRequest: LocationRequest by lazy {
        LocationRequest.create()
                .setInterval(getSecondsResourceInMilliseconds(R.integer.location_update_seconds))
                .setFastestInterval(getSecondsResourceInMilliseconds(R.integer.location_fastest_update_seconds))
                .setSmallestDisplacement(
                        context.resources.getInteger(R.integer.location_update_meters).toFloat()
                )
                .setPriority(LocationRequest.PRIORITY_LOW_POWER)
    }


    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // Only the last location of each delivered batch is logged and stored.
            logger.debug {
                "onLocationResult ${result?.locations?.last()}"
            }
            result?.locations?.last()?.let { location = it }
        }
    }

    // Falls back to the current city while the city list isn't loaded
    private val locationToCityObservable =
            locationObservable.join(db.getWeatherCities()) { locationOpt, cityResult ->
                when (cityResult) {
                    is DbResult.Success -> getNearestCity(cityResult.value.orEmpty(), locationOpt)
                    else -> nearestCity
                }
            }

    // Every recomputed city is written back to nearestCity, which updates nearestCityObservable,
    // and is then logged.
    private val locationToCitySubscription =
            locationToCityObservable.onChange { city ->
                nearestCity = city
                logger.debug(NearestCityChangedMessage(city))
            }

    // Distances are in degrees, not metres; for a fix at (60.2, 24.9) and a city at (60.0, 25.0)
    // the result is sqrt(0.04 + 0.01) ≈ 0.224.
    private fun getNearestCity(
            cities: List<NamedLocation>,
            location: Location
    ) : String {

        // The default city is placed first, so the list is never empty and minBy, which keeps the
        // first smallest value, picks it on ties.
        val allCities = listOf(defaultLocation) + cities

        // Plain Euclidean distance on the coordinates
        fun getDistance(cityLocation: NamedLocation): Double {
            return try {
                sqrt(
                        (cityLocation.latitude - location.latitude).pow(2.0) +
                                (cityLocation.longitude - location.longitude).pow(2.0)
                )
            }
            catch (e: Exception) {
                logger.error(e, DistanceErrorMessage(cityLocation))
                // A city whose distance cannot be computed gets the largest value, so it is chosen
                // only if every other distance fails too.
                Double.MAX_VALUE
            }
        }

        return allCities
                .minBy { cityLocation: NamedLocation ->
                    getDistance(cityLocation)
                }
                ?.name
                ?: defaultLocation.name
    }

    private val locationEnabledSubscription =
            settings.isLocationEnabledObservable.onChange(LocationEnabledSubscriptionListener(analytics))

    // Each combined value from the setting and foreground flags starts or stops updates.
    private val startStopSubscription =
            settings.isLocationEnabledObservable
                    .join(unpersistedSettings.inForegroundObservable, LocationForegroundJoin)
                    .runAndOnChange { isRunning ->
                        if (isRunning) start() else stop()
                        // When the setting is off, the default location replaces any earlier fix,
                        // whatever the foreground state.
                        if (settings.isLocationEnabled.not()) {
                            logger.warn(LocationDisabledWarning)
                            useDefaultLocation()
                        }
                    }

    private fun start() {
        synchronized(this) {
            if (!isStarted) {
                // The flag is set before the checks below, so after an early return a later start
                // does nothing until stop clears it again.
                isStarted = true

                logger.debug(StartDebugMessage)

                if (!GoogleServices.areGooglePlayServicesAvailable(context)) {
                    logger.warn(NoPlayServicesWarning)
                    useDefaultLocation()
                    return
                }

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
                    logger.warn(NoPermissionWarning)
                    useDefaultLocation()
                    return
                }

                // With the setting off, the provider counts as started but requests no updates.
                if (settings.isLocationEnabled) {
                    logger.debug(StartingUpdatesDebugMessage)
                    fusedLocationClient.requestLocationUpdates(
                            locationRequest, locationCallback, Looper.getMainLooper()
                    )
                }
            }
        }
    }

    private fun stop() {
        synchronized(this) {
            if (isStarted) {
                isStarted = false

                logger.debug(StopDebugMessage)
                fusedLocationClient.removeLocationUpdates(locationCallback)
            }
        }
    }

    private fun useDefaultLocation() {
        logger.debug(UseDefaultLocationDebugMessage)
        // Writing location triggers the city join; nearestCity is also set at once, so the default
        // name shows without waiting for it.
        location = defaultLocationConfig
        nearestCity = defaultLocation.name
    }

    // A resource value of 30 becomes 30 seconds, then 30000 milliseconds.
    private fun getSecondsResourceInMilliseconds(resId: Int): Long =
            (context.resources.getInteger(resId).seconds.toMilliseconds)
}
