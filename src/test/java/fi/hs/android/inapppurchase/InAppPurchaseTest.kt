package fi.hs.android.inapppurchase

import android.app.Activity
import android.os.Looper
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.inapppurchase.ui.InAppPurchaseUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.awaitMain
import testing.fake
import testing.fakeBy

/** J36: an order goes to Play Billing; this build's billing answers unpaid, so nothing is bought or restored. */
@RunWith(RobolectricTestRunner::class)
class InAppPurchaseTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun anOrderThatIsNotPaidReportsTheFailureAndOpensNoRestoreScreen() {
        val manager = runBlocking { InAppPurchaseManager.createAndInit(app) }
        val events = mutableListOf<List<Any?>>()
        val analytics = fakeBy<Analytics> { name, args -> if (name == "sendEvent") events += args.toList(); null }
        val componentProvider = fake<ComponentProvider>("getInAppPurchaseManager" to manager)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        InAppPurchaseUtils.startInAppPurchaseProcess(analytics, componentProvider, activity, "digi_monthly")
        awaitMain { events.isNotEmpty() }

        assertEquals(listOf("subscription", "subscription failed", "user cancelled", null), events.single())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withoutAPurchaseThereIsNoActiveTokenToRestore() {
        val manager = runBlocking { InAppPurchaseManager.createAndInit(app).also { it.cacheActivePurchaseToken() } }
        assertNull(manager.currentlyActivePurchaseToken)
        assertNull(manager.currentlyActivePurchaseProductId)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
