/*
 * Drives the launch activity under Robolectric after a flagged crash and checks what each answer
 * to the consent dialog leaves in Settings. Each test goes through launchAfterACrash, which sets
 * previousAppInstanceCrashed before building the activity. That way the dialog's condition is
 * already in place when setup runs. Settings is read from Koin's global context on every access,
 * so the test's writes and assertions use the same instance the app uses.
 */
package fi.hs.android.settings

import android.app.Activity
import fi.fenravo.snap.launch.LaunchActivityPortrait
import fi.hs.android.common.api.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.tap
import testing.waitFor
import testing.withText

/** After a crash the launcher asks once whether error reports may be sent. */
@RunWith(RobolectricTestRunner::class)
class ErrorReportsConsentTest {

    private val settings: Settings get() = GlobalContext.get().get()

    /** The next start after a crash (the crash reporter has recorded it). */
    private fun launchAfterACrash(): Activity {
        // Set before buildActivity because the flag must already be true when setup() runs the
        // activity's creation.
        settings.previousAppInstanceCrashed = true
        return Robolectric.buildActivity(LaunchActivityPortrait::class.java).setup().get()
    }

    @Test
    fun acceptingEnablesReportsAndTheFirstRunGoesOn() {
        settings.isErrorReportsSendingEnabled = false
        val launch = launchAfterACrash()
        waitFor { launch.withText("Lähetetäänkö virheraportit?") }
        launch.tap("Lähetä")
        // The list is, in order: sending enabled, asked before, crash flag. After the send tap the
        // crash flag must read false.
        assertEquals(listOf(true, true, false),
            listOf(settings.isErrorReportsSendingEnabled, settings.hasUserBeenAskedForErrorReportsConsent, settings.previousAppInstanceCrashed))
        waitFor { launch.withText("Tervetuloa") } // the first run's steps follow
    }

    @Test
    fun decliningDisablesReportsAndIsNotAskedAgain() {
        launchAfterACrash().tap("Älä lähetä")
        assertFalse(settings.isErrorReportsSendingEnabled)
        assertTrue(settings.hasUserBeenAskedForErrorReportsConsent)

        // launchAfterACrash sets the crash flag again, so on this second start only the asked flag
        // can keep the question from showing.
        val again = launchAfterACrash()
        waitFor { again.withText("Tervetuloa") }
        assertNull(again.withText("Lähetetäänkö virheraportit?"))
    }
}
