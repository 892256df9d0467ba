package fi.hs.android.settings

import android.view.View
import fi.fenravo.snap.launch.createErrorReportsConsentDialogConfiguration
import fi.hs.android.common.api.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.fakeBy

/** J03: after a crash the user is asked once whether error reports may be sent. */
@RunWith(RobolectricTestRunner::class)
class ErrorReportsConsentTest {

    private val written = mutableMapOf<String, Any?>()
    private val settings = fakeBy<Settings> { name, args -> if (name.startsWith("set")) written[name.removePrefix("set")] = args[0]; null }
    private val view = View(RuntimeEnvironment.getApplication())

    @Test
    fun acceptingEnablesReportsAndRemembersTheAnswer() {
        val dialog = createErrorReportsConsentDialogConfiguration(settings)
        assertEquals(2, dialog.buttons.size)
        dialog.buttons.single { it.isDefault }.onClick(view)
        assertEquals(mapOf("ErrorReportsSendingEnabled" to true, "HasUserBeenAskedForErrorReportsConsent" to true, "PreviousAppInstanceCrashed" to false), written)
    }

    @Test
    fun decliningOrDismissingDisablesReportsAndIsNotAskedAgain() {
        val dialog = createErrorReportsConsentDialogConfiguration(settings)
        dialog.buttons.single { !it.isDefault }.onClick(view)
        assertEquals(false, written["ErrorReportsSendingEnabled"])
        assertEquals(true, written["HasUserBeenAskedForErrorReportsConsent"])

        written.clear()
        dialog.onDismiss(view)
        assertEquals(false, written["ErrorReportsSendingEnabled"])
        assertEquals(false, written["PreviousAppInstanceCrashed"])
    }
}
