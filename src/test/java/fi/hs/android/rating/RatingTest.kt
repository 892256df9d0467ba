/*
 * Tests when the automatic rating prompt is counted as shown, given the login state and the time
 * of first launch, and that the rating page opens the app's store listing. The dialog's effect is
 * observed only through the persisted `ratingShownCount`.
 */
package fi.hs.android.rating

import android.app.Activity
import android.content.Intent
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.days
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.front.FrontActivityPortrait
import org.koin.core.context.GlobalContext
import standin.server.StandInServer
import testing.fake
import testing.waitFor

/** The rating page opens the app's store page; the automatic prompt's schedule. */
@RunWith(RobolectricTestRunner::class)
class RatingTest {

    /**
     * JUnit creates a fresh instance for each test, so every test gets its own activity to use as
     * the context.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Only the first-launch time is answered; null means none has been recorded.
     */
    private fun settings(firstLaunch: Timestamp.AbsoluteTime?) = fake<Settings>("getTimeOfFirstLaunch" to firstLaunch)

    /**
     * A getter, so each read builds a new `RatingSettings` and sees the count as currently stored.
     */
    private val shownCount get() = RatingSettings(activity).ratingShownCount

    @Test
    fun loggedInUserIsAskedOnceTheFirstPeriodHasPassedAndNotAgainRightAway() {
        val rating = rating(fake<Safe>("isLoggedIn" to true))
        // 100 days back is past the ninety-day threshold, so the first call qualifies.
        val longAgo = Timestamp.AbsoluteTime.now() - 100.days

        rating.conditionallyShowRatingDialog(activity, settings(longAgo))
        assertEquals(1, shownCount)

        // the second prompt waits 60 days after the first
        rating.conditionallyShowRatingDialog(activity, settings(longAgo))
        // Still 1: the second call comes well within 60 days of the first prompt.
        assertEquals(1, shownCount)
    }

    @Test
    fun notBeforeNinetyDaysFromTheFirstLaunch() {
        // 10 days since first launch is under ninety, so the count stays 0.
        rating(fake<Safe>("isLoggedIn" to true))
            .conditionallyShowRatingDialog(activity, settings(Timestamp.AbsoluteTime.now() - 10.days))
        assertEquals(0, shownCount)
    }

    @Test
    fun loggedOutUserIsNeverAsked() {
        // The first-launch time is null here, and a logged-out user is still not counted.
        rating(fake<Safe>("isLoggedIn" to false)).conditionallyShowRatingDialog(activity, settings(null))
        assertEquals(0, shownCount)
    }

    @Test
    fun theRatingPageOpensTheAppsStorePage() {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        val intent = GlobalContext.get().get<ComponentProvider>().createFrontActivityIntentById(app, "arvostele")
        Robolectric.buildActivity(FrontActivityPortrait::class.java, intent).setup()
        // The started activities are drained until one has the "market" scheme; other screens
        // started by the front activity are skipped.
        val store = waitFor { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.data?.scheme == "market" } }
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The listing is addressed by the app's own package name.
        assertEquals("market://details?id=${app.packageName}", store.dataString)
    }
}
