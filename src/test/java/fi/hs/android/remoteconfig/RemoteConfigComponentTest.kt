/*
 * Tests the remote config observable that `remoteConfigComponent` builds from test doubles: it
 * starts at the app's defaults, and once the app is in the foreground it switches to the config
 * fetched from the `StandInServer`. The brand reported in the user properties decides whether a
 * fetched config is accepted. Analytics events are collected, so a failed fetch is visible as
 * "remote-config-fetch-failed".
 */
package fi.hs.android.remoteconfig

import com.fenravo.android.time.DurationJsonAdapter
import com.squareup.moshi.Moshi
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.AppRandom
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.FirebaseUserProperties
import fi.hs.android.common.api.config.BackendFlavor
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.settings.Settings
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import testing.awaitMain
import testing.fake
import testing.fakeBy

/** Pages and the bottom menu come from the remote config: the app's defaults first, the fetched config after. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigComponentTest {

    /**
     * Holds the second argument of each `sendEvent` call as a string.
     */
    private val events = mutableListOf<String>()
    /**
     * Shared with the component; setting `inForeground` to true is what lets a fetch start.
     */
    private val foreground = UnpersistedSettings()

    private fun component(brand: String): Observable<RemoteConfig> {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // The manifest has no versionName yet; the component keys its reset on it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        // The component's own JSON factories plus a Duration adapter, so durations in the config
        // parse.
        val moshi = Moshi.Builder().apply { remoteConfigJsonFactories.forEach { add(it) } }.add(DurationJsonAdapter()).build()
        val buildConfig = object : BuildConfigProvider {
            override val buildType = BuildConfigProvider.BuildType.DEBUG
            override val googleAppId = "test"
            override val appCenterAppId = "test"
        }
        val userProperties = object : FirebaseUserProperties {
            override fun persist() = Unit
            // The brand reported here is compared against the fetched config; "hs" is accepted and
            // "other" is rejected.
            override fun get() = mapOf("brand" to brand, "backendType" to "prod")
        }
        val settings = fake<Settings>(
            "getPersonalizedFrontPageModeObservable" to mutableObservable(Settings.PersonalizedFrontPageMode.RANDOM),
            "getPersonalizedFrontPageMode" to Settings.PersonalizedFrontPageMode.RANDOM,
            "getBackendFlavorObservable" to mutableObservable<BackendFlavor?>(BackendFlavor.PROD),
        )
        val analytics = fakeBy<Analytics> { name, args -> if (name == "sendEvent") events += "${args[1]}" else null }
        // The random long is always 1, which keeps any random-based choice in the config the same
        // from run to run.
        val random = object : AppRandom { override val longObservable = immutableObservable(1L) }
        return remoteConfigComponent(analytics, random, buildConfig, app,
            FirebaseRemoteConfig.getInstance(), userProperties, moshi, settings, foreground)
    }

    /**
     * Pairs each bottom menu page's id with its name, in menu order.
     */
    private fun RemoteConfig.bottomMenuPages() = bottomMenu.pages.map { it.id to it.name }

    /**
     * Rebuilds the expected bottom menu straight from the server's JSON. Pages from "feed_pagesV3"
     * and "feature_pages" are merged into one id-to-name map, with a later duplicate id winning,
     * and then "bottom_menu" ids are looked up in it. `getValue` throws if a menu id has no page.
     */
    private fun serverBottomMenu(): List<Pair<String, String>> {
        val config = JSONObject(File(System.getProperty("stubs.data.dir"), "remote-config.json").readText())
        val names = listOf("feed_pagesV3", "feature_pages").flatMap { key ->
            config.getJSONArray(key).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        }.associate { it.getString("id") to it.getString("name") }
        val ids = config.getJSONArray("bottom_menu").let { a -> (0 until a.length()).map { a.getString(it) } }
        return ids.map { it to names.getValue(it) }
    }

    @Test
    fun bottomMenuComesFromDefaultsThenFromTheFetchedConfig() {
        val config = component(brand = "hs")
        val defaults = config.value
        // The app's defaults, available before any fetch.
        assertEquals(listOf("etusivu", "uusimmat", "sinulle", "haku", "lehdet"), defaults.bottomMenu.pages.map { it.id })
        assertEquals("etusivu", defaults.defaultLandingPageId)

        foreground.inForeground = true
        // Waits for a new config object; identity, not equality, shows that the fetch was applied.
        awaitMain { config.value !== defaults }
        assertEquals(serverBottomMenu(), config.value.bottomMenuPages())
        // A successful fetch sends no analytics event.
        assertEquals(listOf<String>(), events)
    }

    @Test
    fun aFetchedConfigForAnotherBrandIsNotApplied() {
        val config = component(brand = "other")
        val defaults = config.value

        foreground.inForeground = true
        awaitMain { "remote-config-fetch-failed" in events }
        // The same defaults instance remains, so the rejected fetch changed nothing.
        assertSame(defaults, config.value)
    }
}
