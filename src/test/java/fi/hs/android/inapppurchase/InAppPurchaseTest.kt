/*
 * Opens the settings screen from the ComponentProvider held by Koin's GlobalContext and taps the
 * order button by its text. It expects the next started activity to be the portrait restore
 * screen. It waits for the failure message, checks that no purchase token is active, and taps OK
 * to close that screen.
 */
package fi.hs.android.inapppurchase

import com.fenravo.android.FenravoApplication
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.inapppurchase.ui.IapRestoreActivityPortrait
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer
import testing.start
import testing.startedActivity
import testing.tap
import testing.waitFor
import testing.withText

/** An order from settings; Play Billing leaves it unpaid and Safe attaches no subscription. */
@RunWith(RobolectricTestRunner::class)
class InAppPurchaseTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun anUnpaidOrderEndsOnTheErrorScreen() {
        // The server has to be running before the settings screen starts, so that its requests can
        // reach it.
        StandInServer.start()
        start(GlobalContext.get().get<ComponentProvider>().createSettingsActivityIntent(app)).get().tap("Tilaa")

        val restore = startedActivity().get()
        assertTrue(restore is IapRestoreActivityPortrait)
        // waitFor keeps checking until the failure text appears on the restore screen.
        waitFor { restore.withText("Tilauksen palautus epäonnistui") }
        // no paid subscription to remember
        assertNull((app as FenravoApplication).inAppPurchaseManager!!.currentlyActivePurchaseToken)

        // Dismissing the message finishes the restore activity.
        restore.tap("OK")
        assertTrue(restore.isFinishing)
    }
}
