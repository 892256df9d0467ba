package fi.hs.android.weather

import com.fenravo.android.extensions.StringJsonAdapter
import com.fenravo.android.time.DurationJsonAdapter
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.seconds
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.common.UserAgentInterceptor
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.location.LocationProvider
import fi.hs.android.common.api.location.NamedLocation
import fi.hs.android.common.api.network.CacheControlParams
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.NetworkMonitor
import fi.hs.android.common.api.network.finalUrl
import fi.hs.android.common.network.NetworkClient
import fi.hs.android.database.AbstractDatabase
import fi.hs.android.database.Database
import fi.hs.android.database.DummyStorage
import fi.hs.android.database.MoshiObservableStorage
import fi.hs.android.database.NetworkHandler
import fi.hs.android.database.NetworkLoader
import fi.hs.android.database.boa.issueJsonAdapterFactory
import fi.hs.android.database.boa.laneItemJsonFactories
import fi.hs.android.remoteconfig.remoteConfigJsonFactories
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable
import java.io.File
import okhttp3.CacheControl
import okhttp3.Request
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer
import testing.fake
import testing.fakeBy

/**
 * Database over the stand-in server, built as in DataLayerTest (the app module builds it the same
 * way), and a location provider whose default place and nearest city the tests choose.
 */
object StandInWeatherData {

    fun place(name: String, lat: Double, lon: Double): NamedLocation = object : NamedLocation {
        override val name = name
        override val latitude = lat
        override val longitude = lon
    }

    val helsinki = place("Helsinki", 60.1699, 24.9384)

    fun locationProvider(nearestCity: String = "Helsinki"): LocationProvider = fake(
        "getDefaultLocation" to helsinki,
        "getNearestCityObservable" to immutableObservable(nearestCity),
    )

    fun database(): Database {
        // another test run on the machine may already serve the stand-in backends on the port
        if (!StandInServer.isRunning()) StandInServer.start()
        val base = StandInServer.baseUrl()
        fun fill(template: String, params: Set<Pair<String, String>>) = FinalUrl(
            params.fold(template.replaceFirst(Regex("^boa(\\+authenticated)?:"), base)) { url, (k, v) -> url.replace(k, v) }
                .replace(Regex("\\{.*?\\}"), "")
        )
        val urlLoader = fakeBy<AbstractDatabase.UrlLoader> { name, args ->
            @Suppress("UNCHECKED_CAST")
            when (name) {
                "fromTemplateUrl" -> immutableObservable(fill(args[0] as String, args.getOrNull(1) as Set<Pair<String, String>>? ?: setOf()))
                // the templates of R.string.endpoint_weather_*
                "weatherTodayUrl", "weatherForecastUrl" -> (args[0] as NamedLocation).let { place ->
                    immutableObservable(fill("boa:/weather/${if (name == "weatherTodayUrl") "today" else "forecast"}?lat={latitude}&lon={longitude}",
                        setOf("{latitude}" to place.latitude.toString(), "{longitude}" to place.longitude.toString())))
                }
                "weatherCityUrl" -> immutableObservable(fill("boa:/weather/cities", setOf()))
                else -> throw UnsupportedOperationException(name)
            }
        }
        val moshi = Moshi.Builder().add(issueJsonAdapterFactory())
            .apply { remoteConfigJsonFactories.forEach { add(it) } }
            .add(StringJsonAdapter.type, StringJsonAdapter).add(DurationJsonAdapter()).add(Timestamp.AbsoluteTimeJsonAdapter())
            .apply { laneItemJsonFactories.forEach { add(it) } }
            .build()
        val online = fake<NetworkMonitor>("getInternetAvailableObservable" to mutableObservable(true))
        val context = RuntimeEnvironment.getApplication()
        val client = NetworkClient(fake(), UserAgentInterceptor("test"), File(context.cacheDir, "http"), 1 shl 20)
        val handler = object : NetworkHandler {
            override fun request(url: FinalUrl, avoidNetwork: Boolean, cacheControl: CacheControlParams,
                                 onFailure: (String) -> Unit, onSuccess: (String, Long) -> Unit) {
                client.cacheControlParams[url.value] = cacheControl
                val request = Request.Builder().finalUrl(url).get().header("Accept", "application/json")
                    .let { b -> b.takeUnless { avoidNetwork } ?: b.cacheControl(CacheControl.Builder().noCache().build()) }
                    .build()
                client.request(request, { _, _ -> onFailure("Could not complete request for $url") },
                    { onFailure("Could not complete request for $url") },
                    { response ->
                        response.body?.string()?.let {
                            onSuccess(it, response.receivedResponseAtMillis + response.cacheControl.maxAgeSeconds.seconds.toMilliseconds)
                        } ?: onSuccess("", 0L)
                    })
            }
            override fun remove(url: FinalUrl) = client.removeFromCache(url.value)
            override fun evictAll() = client.evictAllFromCache()
        }
        val storage = MoshiObservableStorage(DummyStorage(), moshi, online) { DbResult.Failure.NotReady }
        val noStale = CacheControlParams.Overwrite(null, CacheControlParams.MAX_STALE)
        return Database(NetworkLoader(storage, handler), urlLoader, fakeBy { _, _ -> noStale }) { fake() }
    }
}
