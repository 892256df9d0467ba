/*
 * Drives the front shell in Robolectric after the first run. The launcher hands on to
 * FrontActivityPortrait, and the bottom navigation lists the configured pages. Open links and
 * article links reach the right activity, and a 31-minute background returns the shell to its
 * landing page. The helpers wait for the next started activity and for the navigation to fill,
 * because setup returns before either is ready.
 */
package fi.fenravo.snap.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import fi.fenravo.snap.launch.AbstractLaunchActivity.Companion.deepLink
import fi.fenravo.snap.launch.LaunchActivityPortrait
import fi.hs.android.article.AbstractArticleActivity.Companion.articleId
import fi.hs.android.article.ArticleActivityIntentHandler
import fi.hs.android.article.ArticleActivityPortrait
import fi.hs.android.bottomnavigation.BottomNavigationItem
import fi.hs.android.bottomnavigation.BottomNavigationView
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.front.FrontActivityPortrait
import fi.hs.android.onboarding.fragments.OnboardingLocationStep
import fi.hs.android.onboarding.fragments.OnboardingLoginStep
import fi.hs.android.onboarding.fragments.OnboardingNotificationsStep
import fi.hs.android.onboarding.fragments.OnboardingTermsOfUseStep
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.waitFor
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** After the first run: the main shell, scheme links, article links and a long background. */
@RunWith(RobolectricTestRunner::class)
class AppShellTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so Settings is fetched from Koin on each use. TestSnapApplication stops Koin after
     * every test, so an instance held from an earlier test would be stale.
     */
    private val settings: Settings get() = GlobalContext.get().get()

    /**
     * waitFor repeats the lookup until it gives non-null, so this waits until the application has
     * started an activity.
     */
    private fun nextStarted(): Intent = waitFor { shadowOf(app).nextStartedActivity }

    /**
     * The label text of each bottom navigation item in order, compared with the expected page
     * names.
     */
    private fun BottomNavigationView.titles() = (0 until size).map { (getItem(it) as BottomNavigationItem).text.text.toString() }

    private fun front(intent: Intent): Pair<Activity, BottomNavigationView> {
        val front = Robolectric.buildActivity(FrontActivityPortrait::class.java, intent).setup().get()
        val navigation = front.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Setup returns before the navigation has items, so this waits until it has at least one.
        waitFor { navigation.takeIf { it.size > 0 } }
        return front to navigation
    }

    @Test
    fun afterTheFirstRunTheLauncherOpensTheMainShell() {
        // Setting every onboarding step to current makes the launcher act as it does after a
        // finished first run.
        listOf(OnboardingTermsOfUseStep, OnboardingNotificationsStep, OnboardingLocationStep, OnboardingLoginStep)
            .forEach { it.setToCurrent(app) }
        val launch = Robolectric.buildActivity(LaunchActivityPortrait::class.java).setup().get()
        assertEquals(FrontActivityPortrait::class.java.name, nextStarted().component?.className)
        assertTrue(launch.isFinishing)
        // This launch is counted, so launchCount reads 1 afterwards.
        assertEquals(1, settings.launchCount)
    }

    @Test
    fun theShellShowsTheConfiguredPagesAndOpensOnTheLandingPage() {
        val (_, navigation) = front(Intent(app, FrontActivityPortrait::class.java))
        assertEquals(listOf("Etusivu", "Uusimmat", "Sinulle", "Haku", "Lehdet"), navigation.titles().take(5))
        // With no page named in the intent, the selection is index 0, Etusivu.
        assertEquals(0, navigation.selected)
    }

    @Test
    fun anOpenLinkOpensTheShellOnThatPage() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("snap://open/uusimmat"))
        // LinkCaptureActivity finishes at once. The shell it starts opens on the page the link
        // names.
        assertTrue(Robolectric.buildActivity(LinkCaptureActivity::class.java, link).setup().get().isFinishing)
        val (_, navigation) = front(nextStarted())
        assertEquals("Uusimmat", navigation.titles()[navigation.selected])
    }

    @Test
    fun articleLinksOpenTheArticleThroughTheLauncherOnTheFirstRunOnly() {
        fun handle(uri: String) {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
            // Both the scheme link and the web link must resolve through the manifest to
            // ArticleActivityIntentHandler.
            assertEquals(ArticleActivityIntentHandler::class.java.name, app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
            Robolectric.buildActivity(ArticleActivityIntentHandler::class.java, link).setup()
        }
        handle("snap://article/2000001")
        // While launchCount is still unset, the handler goes through the launcher and passes the
        // article id in the deep link.
        val first = nextStarted()
        assertEquals(LaunchActivityPortrait::class.java.name, first.component?.className)
        assertEquals("2000001", first.deepLink?.articleId?.value)

        // Once launchCount is 1, the next link opens the article directly. Its id, 2000002, comes
        // from the art- number of the web URL.
        settings.launchCount = 1
        handle("https://www.example.fi/kotimaa/art-2000002.html")
        val article = nextStarted()
        assertEquals(ArticleActivityPortrait::class.java.name, article.component?.className)
        assertEquals("2000002", article.articleId.value)
    }

    @Test
    @Config(instrumentedPackages = ["fi.fenravo.snap.app.utils"]) // its System.currentTimeMillis() follows the looper's clock
    fun afterALongBackgroundTheShellReturnsToTheLandingPage() {
        // Opening on uusimmat puts the selection at index 1 before the app goes to the background.
        val intent = GlobalContext.get().get<ComponentProvider>().createFrontActivityIntentById(app, "uusimmat")
        val controller = Robolectric.buildActivity(FrontActivityPortrait::class.java, intent).setup()
        val navigation = controller.get().findViewById<BottomNavigationView>(R.id.bottomNavigation)
        waitFor { navigation.selected.takeIf { it == 1 } }
        // Pause, save state, then stop is the order Android takes when the app goes to the
        // background.
        controller.pause().saveInstanceState(Bundle()).stop()
        // Moving the main looper's clock 31 minutes stands for the long background. The return to
        // index 0 shows that this is long enough for the shell to reset.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.MINUTES)
        controller.restart().resume()
        assertEquals(0, waitFor { navigation.selected.takeIf { it == 0 } })
    }
}
