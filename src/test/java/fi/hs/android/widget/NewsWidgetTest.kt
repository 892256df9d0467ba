package fi.hs.android.widget

import android.app.Application
import org.robolectric.annotation.Config
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import fi.hs.android.common.api.analytics.Action
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.settings
import fi.hs.android.weather.StandInWeatherData
import fi.hs.android.weather.weatherProvider
import info.ljungqvist.yaol.immutableObservable
import java.io.File
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.awaitMain
import testing.fake
import testing.fakeBy

/**
 * J40: a widget update fills the news widget's rows from the remote-config widget feed of the
 * stand-in server and its weather row from today's weather; a row opens the article with ref
 * Widget. The host's part (placing the widget, asking the list service for its rows) is done here.
 */
@RunWith(RobolectricTestRunner::class)
// Its own Koin graph, so the host is the plain Application rather than the app's start.
@Config(application = Application::class)
class NewsWidgetTest {

    private val app = RuntimeEnvironment.getApplication()
    private val launches = mutableListOf<List<Any?>>()
    private lateinit var dataHandler: DataHandler

    @Before
    fun start() {
        val db = StandInWeatherData.database()
        val weather = weatherProvider(db, settings(app), StandInWeatherData.locationProvider())
        val remoteConfig = fake<RemoteConfig>("getHomeScreenWidgetEndpoint" to "boa:/boa/feed/widget?start={start}&count={count}")
        dataHandler = DataHandlerImpl(app, db, weather, immutableObservable(remoteConfig))
        val components = fakeBy<ComponentProvider> { name, args ->
            when (name) {
                "createLaunchActivityIntent" -> { launches += args.drop(1); Intent("launch") }
                else -> Intent(name)
            }
        }
        startKoin { modules(module { single { dataHandler }; single { components } }) }
    }

    @After
    fun stop() = stopKoin()

    private val serverArticles by lazy {
        JSONArray(File(System.getProperty("stubs.data.dir"), "articles.json").readText())
            .let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
    }

    @Test
    fun aWidgetUpdateFillsTheRowsFromTheWidgetFeedAndARowOpensItsArticle() {
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(NewsWidget::class.java, R.layout.widget_layout)
        awaitMain { dataHandler.newsItems.isNotEmpty() && dataHandler.weather != null }

        val factory = Robolectric.setupService(WidgetArticlesRemoteViewsService::class.java).onGetViewFactory(Intent())
        factory.onDataSetChanged()
        val newestFirst = serverArticles.sortedByDescending { it.getString("published") }.take(20)
        assertEquals(newestFirst.size, factory.count)

        val row = factory.getViewAt(0).apply(app, FrameLayout(app))
        assertEquals(newestFirst[0].getString("title"), row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("1/${newestFirst.size}", row.findViewById<TextView>(R.id.counter).text.toString())
        assertTrue(launches.contains(listOf(newestFirst[0].getString("id"), Action.Widget.value)))

        val weatherFactory = Robolectric.setupService(WidgetWeatherRemoteViewsService::class.java).onGetViewFactory(Intent())
        weatherFactory.onDataSetChanged()
        assertEquals(1, weatherFactory.count)
        val weatherText = weatherFactory.getViewAt(0).apply(app, FrameLayout(app)).findViewById<TextView>(R.id.weatherText).text.toString()
        assertTrue(weatherText, weatherText.startsWith("Helsinki "))
    }

    @Test
    fun beforeTheFeedHasLoadedTheRowsShowTheLoadingLabel() {
        val factory = WidgetArticlesRemoteViewsFactory(app, fake(), fake<DataHandler>())
        assertEquals(1, factory.count)
        val row = factory.getViewAt(0).apply(app, FrameLayout(app))
        assertEquals(app.getString(R.string.widget_loading_label), row.findViewById<TextView>(R.id.title).text.toString())
    }
}
