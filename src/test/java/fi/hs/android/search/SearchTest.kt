package fi.hs.android.search

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import fi.fenravo.snap.launch.AbstractLaunchActivity.Companion.deepLink
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.search.SearchActivity.Companion.searchQuery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.server.StandInServer
import testing.awaitMain

/**
 * SearchActivity from createIntent(query), through the app's start (Koin) and the stand-in
 * server: a typed word shows the suggestions, and the keyboard's search key lists the articles whose
 * text holds it; an empty query searches nothing and lists today's topic tags instead. A search
 * link (the manifest's https filter) on the first launch goes through the launch activity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "+w411dp-h731dp-xhdpi")
class SearchTest {

    private fun search(query: String): Activity {
        StandInServer.start()
        // Not the first launch: a first launch sends the intent through the launch activity.
        GlobalContext.get().get<Settings>().launchCount = 1
        val intent = SearchActivity.createIntent(RuntimeEnvironment.getApplication(), query)
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    private fun texts(activity: Activity, id: Int): List<String> {
        fun views(v: View): List<View> =
            listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        return views(activity.window.decorView).filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }
    }

    @Test
    fun aTypedWordShowsSuggestionsAndTheSearchKeyListsTheArticlesThatHoldIt() {
        val activity = search("")
        val field = activity.findViewById<TextView>(R.id.searchView)
        field.setText("joulu")
        runCatching { awaitMain { texts(activity, R.id.searchDataText).isNotEmpty() } }
        // stubs/server-data/tags.json: the suggestions are the tag titles
        assertEquals(listOf("Helsinki", "Liikenne", "Sää"), texts(activity, R.id.searchDataText).take(3))
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val expected = listOf("Jääkiekon maajoukkue kokoontuu Ouluun ennen joulua", "Kirjasto laajentaa aukioloaikoja joulun alla")
        runCatching { awaitMain { texts(activity, R.id.teaserTitle) == expected } }
        assertEquals(expected, texts(activity, R.id.teaserTitle))
        // The results lie below the field, which stays free to tap for the next search.
        val top = { v: View -> IntArray(2).also(v::getLocationOnScreen)[1] }
        assertTrue(top(activity.findViewById(R.id.swipeRefresh)) >= top(field) + field.height)
    }

    @Test
    fun aSearchLinkOnTheFirstLaunchGoesThroughTheLaunchActivity() {
        val app = RuntimeEnvironment.getApplication()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://uutiset.example/haku?query=lumi")).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(SearchActivity::class.java.name, app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
        assertTrue(Robolectric.buildActivity(SearchActivity::class.java, link).setup().get().isFinishing)
        assertEquals("lumi", shadowOf(app).nextStartedActivity.deepLink?.searchQuery)
    }

    @Test
    fun anEmptyQueryListsTheTopicTagsAndNoResults() {
        val activity = search("")
        runCatching { awaitMain { texts(activity, R.id.searchDataText).isNotEmpty() } }
        // stubs/server-data/tags.json: the suggestions for no text are every tag title
        assertEquals(listOf("Helsinki", "Liikenne", "Sää"), texts(activity, R.id.searchDataText).take(3))
        assertEquals(emptyList<String>(), texts(activity, R.id.teaserTitle))
    }
}
