/*
 * Starts the pages the article screen opens, each from the intent that the app itself builds or
 * sends: the picture gallery, the comments widget and the in-app web page. Koin comes from
 * ArticleApp per test instance and is stopped after each test. Each page is checked through what
 * it shows: the gallery's caption text, or the last URL its WebView loaded. That WebView is found
 * by a depth-first search of the window.
 */
package fi.hs.android.article

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import fi.hs.android.article.comments.CommentsActivity
import fi.hs.android.article.comments.CommentsActivityPortrait
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.webview.GenericWebViewActivity
import fi.hs.android.common.webview.openLinkInWebActivity
import fi.hs.android.mediagallery.NormalArticleMediaGallery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.server.StandInServer
import testing.awaitMain
import testing.start

/**
 * The picture gallery, comments and an in-app web page, started as the article screen
 * starts them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "+w411dp-h731dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArticlePagesJobsTest {

    private val koin = ArticleApp.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = ArticleApp.stop()

    /**
     * Returns the first WebView found depth first, or null when the tree has none.
     */
    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Fails through !! when the activity shows no WebView.
     */
    private fun webView(activity: Activity) = webView(activity.window.decorView)!!

    @Test
    fun aTapOnTheArticlesPictureOpensTheGalleryOnItWithItsCaption() {
        val intent = ArticleActivity.createIntent(app, koin.get<Settings>(), "2000001", ArticleSource.Builder.OTHER(pageId = "etusivu").build(), listOf("2000001"))
        val article = start(intent).get()
        // Waits until the picture has a click listener, as the listener is set only once the
        // article is bound.
        awaitMain { article.findViewById<View>(R.id.picture)?.hasOnClickListeners() == true }
        article.findViewById<View>(R.id.picture).performClick()

        // The gallery is started from the intent the article activity sent on the click.
        val gallery = start(ArticleApp.startedBy(article)!!).get()
        assertTrue(gallery is NormalArticleMediaGallery)
        awaitMain { ArticleApp.texts(gallery).contains("Uusi raitiovaunu varikolla.") }
    }

    @Test
    fun commentsShowTheArticlesCommentWidget() {
        val url = StandInServer.baseUrl() + "/boa/comments/2000001/widget"
        val intent = CommentsActivity.createIntent(app, koin.get<Settings>(), url)
        // createIntent picks the portrait comments screen in this configuration.
        assertEquals(CommentsActivityPortrait::class.java.name, intent.component?.className)

        val comments = Robolectric.buildActivity(CommentsActivityPortrait::class.java, intent).setup().get()
        // The comments page must load exactly the widget URL it was given.
        awaitMain { shadowOf(webView(comments)).lastLoadedUrl == url }
    }

    @Test
    fun aLinkOpensInTheInAppWebPage() {
        val url = StandInServer.baseUrl() + "/share/art-2000002.html"
        app.openLinkInWebActivity(url)
        // The link is opened from the application, so its started intent is read from the
        // application's shadow.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(GenericWebViewActivity::class.java.name, started.component?.className)

        val page = Robolectric.buildActivity(GenericWebViewActivity::class.java, started).setup().get()
        awaitMain { shadowOf(webView(page)).lastLoadedUrl == url }
    }
}
