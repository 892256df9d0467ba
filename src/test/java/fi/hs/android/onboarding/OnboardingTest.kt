package fi.hs.android.onboarding

import fi.fenravo.snap.launch.LaunchActivityPortrait
import fi.hs.android.front.FrontActivityPortrait
import fi.hs.android.onboarding.fragments.OnboardingLocationStep
import fi.hs.android.onboarding.fragments.OnboardingLoginStep
import fi.hs.android.onboarding.fragments.OnboardingNotificationsStep
import fi.hs.android.onboarding.fragments.OnboardingTermsOfUseStep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import testing.tap
import testing.waitFor
import testing.withText

/** The first run walks the brand's steps (terms, notifications, location, login), then opens the main shell. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theFirstRunWalksTheStepsToTheMainShell() {
        StandInServer.start()
        val launch = Robolectric.buildActivity(LaunchActivityPortrait::class.java).setup().get()
        // the terms step shows the consent message once its intro has played, and moves on at the user's choice
        launch.tap("Hyväksy kaikki")
        launch.tap("Salli ilmoitukset")
        waitFor { launch.withText("Salli sijainti") }
        launch.tap("Ohita")
        waitFor { launch.withText("Eikö sinulla ole tilausta?") }
        launch.tap("Ohita")

        val front = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(FrontActivityPortrait::class.java.name, front.component?.className)
        assertTrue(listOf(OnboardingTermsOfUseStep, OnboardingNotificationsStep, OnboardingLocationStep, OnboardingLoginStep)
            .all { it.isDoneObservable(app).value })
    }
}
