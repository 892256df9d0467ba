/*
 * Builds the front activity for a page id from the app's Koin settings and the StandInServer feed
 * data, then checks what a person would see on screen. Teaser titles are collected by flattening
 * the view tree and keeping visible teaserTitle views, and each wait swallows its timeout so that
 * the following assertion shows the actual titles. Clicks go to the nearest ancestor with a click
 * listener, and the started intents are read from Robolectric's shadows. The onboarding test
 * reopens the activity after changing the saved landing page and the card's closed time.
 */
package fi.hs.android.news

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenravo.android.time.Timestamp
import fi.hs.android.article.AbstractArticleActivity
import fi.hs.android.article.ArticleActivity
import fi.hs.android.cards.OnboardingSettings
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.front.FrontActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import testing.tap
import testing.withText

/**
 * A feed page of the front activity, from the app's start (Koin) and the stand-in server's
 * feed data, as a person sees it: the teasers' titles in the feed's order; a tap opens the article;
 * the front page's onboarding cards, one at a time, the next a day after one is closed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "+w411dp-h731dp-xhdpi")
class NewsFeedTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Starts the server and asks FrontActivity for the intent for the page. It then loads
     * whichever class that intent names and builds it with the intent; setup drives the activity
     * to resumed.
     */
    private fun front(pageId: String): Activity {
        StandInServer.start()
        val intent = FrontActivity.createIntentById(app, GlobalContext.get().get<Settings>(), pageId)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Flattens the tree depth-first, each view before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * isShown drops title views hidden by themselves or by any ancestor.
     */
    private fun teaserTitles(activity: Activity) = views(activity.window.decorView)
        .filter { it.id == R.id.teaserTitle && it.isShown }.map { (it as TextView).text.toString() }

    private fun awaitTitles(activity: Activity, expected: List<String>) {
        // A timeout in the wait is swallowed, so the assertion reports the actual titles against
        // the expected ones.
        runCatching { awaitMain { teaserTitles(activity) == expected } }
        assertEquals(expected, teaserTitles(activity))
    }

    @Test
    fun theFrontPageShowsTheServersTeasersAndATapOpensTheArticle() {
        val activity = front("etusivu")
        // stubs/server-data/feeds.json "etusivu": its teaser lanes' articles, in lane order
        awaitTitles(activity, listOf(
            "Raitiotien uusi linja avataan Itä-Helsinkiin ensi syksynä",
            "Pakkanen kiristyy koko maassa viikonloppuna",
            "Kotimainen peliyhtiö palkkaa sata uutta työntekijää",
            "Tutkimus: etätyö lisää liikkumista lounastunnilla",
            "Eduskunta äänesti budjetista myöhään illalla",
        ))

        // The first TextView whose text starts with "Raitiotien" is taken as the tapped teaser's
        // title.
        val title = views(activity.window.decorView).first { it is TextView && it.text.startsWith("Raitiotien") }
        // Walks up from the title to the first view with a click listener and clicks it.
        generateSequence(title) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

        val started = shadowOf(activity).nextStartedActivity
        // The expected class name is the article activity's name with "Portrait" appended.
        assertEquals(ArticleActivity::class.java.name + "Portrait", started.component!!.className)
        // with puts AbstractArticleActivity's companion extensions, articleId and articleIdList,
        // in scope for the intent.
        with(AbstractArticleActivity) {
            assertEquals("2000001", started.articleId.value)
            // the feed's articles, to swipe through
            assertEquals(listOf("2000001", "2000002", "2000004", "2000007", "2000003"), started.articleIdList)
        }
    }

    @Test
    fun theLatestPageFromTheBottomMenuShowsItsOwnFeedNewestFirst() {
        val activity = front("etusivu")
        awaitMain { teaserTitles(activity).isNotEmpty() }
        // Finds the bottom navigation item by its label and clicks its nearest clickable ancestor,
        // the same way as the teaser above.
        val item = views(activity.findViewById<View>(R.id.bottomNavigation)!!).first { it is TextView && it.text == "Uusimmat" }
        generateSequence(item) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

        // "uusimmat" is computed by the server: every article, newest first (the first four)
        val newest = listOf(
            "Raitiotien uusi linja avataan Itä-Helsinkiin ensi syksynä",
            "Pakkanen kiristyy koko maassa viikonloppuna",
            "Eduskunta äänesti budjetista myöhään illalla",
            "Kotimainen peliyhtiö palkkaa sata uutta työntekijää",
        )
        // Only the first four titles are compared, and the swallowed timeout again lets the
        // assertion show the difference.
        runCatching { awaitMain { teaserTitles(activity).take(4) == newest } }
        assertEquals(newest, teaserTitles(activity).take(4))
    }

    @Test
    fun theFrontPageOffersTheLandingPageUntilOneIsChosenThenTheReleaseNotesADayLater() {
        val activity = front("etusivu")
        // Taps through the onboarding card's texts to reach the landing-page chooser.
        activity.tap("Katso ennuste napauttamalla.")
        activity.tap("Valitse sivu")
        awaitMain { activity.withText("Aloitussivu") != null }
        activity.tap("Uusimmat")
        // The chosen page is saved in Settings as selectedLandingPage.
        assertEquals("uusimmat", GlobalContext.get().get<Settings>().selectedLandingPage)
        // The chooser card goes away once a page has been chosen.
        awaitMain { activity.withText("Valitse aloitussivu") == null }

        val next = front("etusivu")
        awaitMain { teaserTitles(next).isNotEmpty() }
        // Reopened on the same day, the front page shows no release-notes card.
        assertNull(next.withText("Uutta sovelluksessa"))
        // a day after the card was closed
        OnboardingSettings(app, "etusivu").pageClosedTime = Timestamp.AbsoluteTime.create(System.currentTimeMillis() - 24 * 3600_000L)
        val dayLater = front("etusivu")
        dayLater.tap("Katso")
        // The card's action starts an activity for the URI it carries.
        assertEquals("snap://open/saa", shadowOf(dayLater).nextStartedActivity.dataString)
    }
}
