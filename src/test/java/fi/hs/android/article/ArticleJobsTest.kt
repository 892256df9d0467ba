/*
 * Runs the real article screen against the server's articles with the Koin graph from ArticleApp:
 * reading and swiping, sharing, and saving. Koin is started in a property initializer, so the
 * graph exists before any activity is built, and stop releases it after each test. open builds the
 * intent through ArticleActivity.createIntent with the three-article feed and takes
 * ArticleActivityPortrait through setup. The tests then poll the view tree with awaitMain because
 * content arrives asynchronously.
 */
package fi.hs.android.article

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import fi.hs.android.common.api.AdId
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.article.AbstractArticleActivity.Companion.articleId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testing.awaitMain

/**
 * Read and swipe, share and save, from the intents the app sends,
 * with the articles of the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "+w411dp-h731dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArticleJobsTest {

    /**
     * JUnit creates one instance per test, so this runs before every test; start reuses a graph
     * the application already started.
     */
    private val koin = ArticleApp.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = ArticleApp.stop()
    private val feed = listOf("2000001", "2000002", "2000004")

    private fun open(id: String) = Robolectric.buildActivity(
        ArticleActivityPortrait::class.java,
        ArticleActivity.createIntent(app, koin.get<Settings>(), id, ArticleSource.Builder.OTHER(pageId = "etusivu").build(), feed)
    ).setup().get()

    @Test
    fun anArticleOpensWithItsTitleAndBodyAndSwipesToTheNextOne() {
        val activity = open("2000001")
        // Texts are matched by prefix, first the title, then the body.
        awaitMain { ArticleApp.texts(activity).any { it.startsWith("Raitiotien uusi linja avataan") } }
        awaitMain { ArticleApp.texts(activity).any { it.startsWith("Uuden raitiolinjan rakentaminen on edennyt aikataulussa") } }

        // the pager holds the feed with an ad page between articles: shown when the ad selector had an ad ready,
        // dropped otherwise, so the next article is one or two pages on
        val pager = activity.binding.content.pager
        pager.currentItem = pager.currentItem + 1
        if (activity.itemId is AdId) pager.currentItem = pager.currentItem + 1
        awaitMain { ArticleApp.texts(activity).any { it.startsWith("Pakkanen kiristyy koko maassa") } }
        // Whether or not an ad page was passed, the current item must now be the second article of
        // the feed.
        assertEquals(ArticleId("2000002"), activity.itemId)
    }

    @Test
    fun shareSendsTheArticleLink() {
        val activity = open("2000002")
        // Sharing needs the loaded article, so the click waits for it.
        awaitMain { activity.article != null }
        activity.binding.toolbarItemLayout.toolbarItemShare.performClick()

        val chooser = ArticleApp.startedBy(activity)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Only the end of the link is checked, so the host part may vary.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/share/art-2000002.html"))
    }

    @Test
    fun savingAsksAReaderWhoIsNotLoggedInToLogIn() {
        val activity = open("2000001")
        awaitMain { activity.article != null }
        val save = activity.binding.toolbarItemLayout.toolbarItemSaveForLaterItem
        // The button must be enabled before the click; no reader logs in during this test, so the
        // click must bring up a dialog.
        assertTrue(save.isEnabled)
        save.performClick()
        awaitMain { ShadowDialog.getLatestDialog() != null }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
