package fi.hs.android.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import fi.fenravo.snap.launch.AbstractLaunchActivity.Companion.notificationArticleId
import fi.fenravo.snap.launch.AbstractLaunchActivity.Companion.ref
import fi.hs.android.common.api.analytics.Action
import java.io.File
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import standin.server.StandInServer
import testing.fake

/**
 * Through the app's own start and Koin modules: a widget update fills the news widget's rows from the
 * remote-config widget feed of the stand-in server and its weather row from today's weather for the default
 * place; a row's tap fills the launcher intent with the article and ref Widget. The host's part (placing the
 * widget, which sends the update, and reading the list services' rows) is done here.
 */
@RunWith(RobolectricTestRunner::class)
class NewsWidgetTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = StandInServer.start()

    /** The rows the host reads from a list service after the data changed. */
    private fun rows(service: Class<out RemoteViewsService>): List<RemoteViews> =
        Robolectric.setupService(service).onGetViewFactory(Intent(app, service)).run {
            onDataSetChanged()
            (0 until count).map { getViewAt(it) }
        }

    private fun RemoteViews.text(id: Int) = apply(app, FrameLayout(app)).findViewById<TextView>(id).text.toString()

    /** The row's fill-in intent, which the host puts into the widget's template intent on a tap. */
    private fun RemoteViews.fillInIntent(): Intent = ReflectionHelpers.getField<List<Any>>(this, "mActions")
        .first { it.javaClass.simpleName == "SetOnClickResponse" }
        .let { ReflectionHelpers.getField<Intent>(ReflectionHelpers.getField(it, "mResponse"), "mFillIntent") }

    @Test
    fun aWidgetUpdateFillsTheRowsFromTheServersFeedAndARowOpensItsArticle() {
        val all = JSONArray(File(System.getProperty("stubs.data.dir"), "articles.json").readText())
        val newestFirst = (0 until all.length()).map { all.getJSONObject(it) }.sortedByDescending { it.getString("published") }.take(20)

        shadowOf(AppWidgetManager.getInstance(app)).createWidget(NewsWidget::class.java, R.layout.widget_layout)
        var articles = emptyList<RemoteViews>()
        repeat(300) {
            if (articles.size != newestFirst.size) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
                Thread.sleep(10)
                articles = rows(WidgetArticlesRemoteViewsService::class.java)
            }
        }

        assertEquals(newestFirst.size, articles.size)
        assertEquals(newestFirst[0].getString("title"), articles[0].text(R.id.title))
        assertEquals("1/${newestFirst.size}", articles[0].text(R.id.counter))
        val open = articles[0].fillInIntent()
        assertEquals(newestFirst[0].getString("id"), open.notificationArticleId)
        assertEquals(Action.Widget.value, open.ref)
        val weather = rows(WidgetWeatherRemoteViewsService::class.java).single().text(R.id.weatherText)
        assertTrue(weather, weather.startsWith("Helsinki "))
    }

    @Test
    fun beforeTheFeedHasLoadedTheRowsShowTheLoadingLabel() {
        val factory = WidgetArticlesRemoteViewsFactory(app, fake(), fake<DataHandler>())
        assertEquals(1, factory.count)
        val row = factory.getViewAt(0).apply(app, FrameLayout(app))
        assertEquals(app.getString(R.string.widget_loading_label), row.findViewById<TextView>(R.id.title).text.toString())
    }
}
