package fi.hs.android.remoteconfig

import android.app.Application
import org.robolectric.annotation.Config
import android.content.Context
import fi.hs.android.analytics.AnalyticsKoin
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.getDefaultBackendFlavor
import fi.hs.android.common.api.settings.Settings
import info.ljungqvist.yaol.Observable
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.awaitMain

/**
 * While the app is in the foreground the remote config is fetched again once
 * config_update_period has passed since the last fetch, so a config changed on the server shows
 * up in the pages and menus.
 */
@RunWith(RobolectricTestRunner::class)
// Its own Koin graph, so the host is the plain Application rather than the app's start.
@Config(application = Application::class)
class RemoteConfigRefreshTest {

    private val dataDirProperty = "stubs.data.dir"
    private val originalDataDir: String? = System.getProperty(dataDirProperty)
    private val serverData: File = Files.createTempDirectory("server-data").toFile()

    @After
    fun tearDown() {
        AnalyticsKoin.stop()
        if (originalDataDir != null) System.setProperty(dataDirProperty, originalDataDir) else System.clearProperty(dataDirProperty)
        serverData.deleteRecursively()
    }

    /** Renames the page [id] in the server's config. */
    private fun renameServerPage(id: String, name: String) {
        val file = File(serverData, "remote-config.json")
        val config = JSONObject(file.readText())
        val pages = config.getJSONArray("feed_pagesV3")
        (0 until pages.length()).map { pages.getJSONObject(it) }.single { it.getString("id") == id }.put("name", name)
        file.writeText(config.toString())
    }

    @Test
    fun aConfigChangedOnTheServerShowsUpAtTheNextRefresh() {
        File(originalDataDir ?: "stubs/server-data").copyRecursively(serverData)
        System.setProperty(dataDirProperty, serverData.path)
        val koin = AnalyticsKoin.start()
        val context = RuntimeEnvironment.getApplication()
        // As the launch activity does on the first start.
        koin.get<Settings>().backendFlavor = context.getDefaultBackendFlavor()
        val config = koin.get<Observable<RemoteConfig>>()
        val foreground = koin.get<UnpersistedSettings>()
        val defaults = config.value
        val frontPage = defaults.bottomMenu.pages.first().id

        foreground.inForeground = true
        awaitMain { config.value !== defaults }
        val fetched = config.value
        assertEquals("Etusivu", fetched.bottomMenu.pages.first().name)

        renameServerPage(frontPage, "Uutiset nyt")
        foreground.inForeground = false
        // The last fetch was made longer ago than the update period.
        val period = context.resources.getInteger(R.integer.config_update_period)
        context.getSharedPreferences("fi.hs.android.remoteconfig.RemoteConfigPreferences", Context.MODE_PRIVATE).edit()
            .putLong("remote config update task", System.currentTimeMillis() - period - 60_000).commit()
        foreground.inForeground = true

        awaitMain { config.value !== fetched }
        assertEquals("Uutiset nyt", config.value.bottomMenu.pages.first().name)
        assertEquals(fetched.bottomMenu.pages.map { it.id }, config.value.bottomMenu.pages.map { it.id })
    }
}
