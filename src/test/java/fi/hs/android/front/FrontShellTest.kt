/*
 * Builds FrontActivity intents from a fake Settings and checks which activity class they target
 * and which page extras they carry. The widget tests drive FrontTopCenterWidgetData from mutable
 * observables. After each change they read the derived values again, which shows that those values
 * follow their sources.
 */
package fi.hs.android.front

import org.robolectric.RuntimeEnvironment
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.fronttopcenterwidget.FrontTopCenterWidgetData
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.fake

/**
 * Which front activity an intent opens and its page extras, and when the subscribe widget of
 * the top bar is offered.
 */
@RunWith(RobolectricTestRunner::class)
class FrontShellTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun settings(rotate: Boolean) = fake<Settings>("getRotatePhoneActivities" to rotate)

    @Test
    fun aPhoneGetsThePortraitFrontUnlessRotationIsOn() {
        // On a phone, rotation off targets FrontActivityPortrait and rotation on targets
        // FrontActivity.
        assertEquals(FrontActivityPortrait::class.java.name, FrontActivity.createIntent(context, settings(false)).component?.className)
        assertEquals(FrontActivity::class.java.name, FrontActivity.createIntent(context, settings(true)).component?.className)
    }

    /**
     * The +sw600dp qualifier gives a smallest width of 600dp, and with it FrontActivity is chosen
     * even with rotation off.
     */
    @Test
    @Config(qualifiers = "+sw600dp")
    fun aTabletAlwaysGetsTheRotatingFront() {
        assertEquals(FrontActivity::class.java.name, FrontActivity.createIntent(context, settings(false)).component?.className)
    }

    @Test
    fun intentsCarryThePageToOpenAndBlankExtrasReadAsNone() {
        // with(FrontActivity) brings the companion's intent extension properties, such as
        // openFragmentById, into scope.
        with(FrontActivity) {
            val byId = FrontActivity.createIntentById(context, settings(false), "latest")
            assertEquals("latest", byId.openFragmentById)
            val papers = FrontActivity.createIntent(context, settings(false), ComponentProvider.FrontActivityFragment.PAPERS)
            // The PAPERS fragment is stored as the extra string "PAPERS_OPEN".
            assertEquals("PAPERS_OPEN", papers.openFragment)
            // A whitespace-only name is read back as null, not as " ".
            val blank = FrontActivity.createIntentByName(context, settings(false), " ")
            assertEquals(null, blank.openFragmentByName)
        }
    }

    @Test
    fun theSubscribeWidgetIsOfferedOnlyWithOrdersOnAndNoSubscription() {
        // The widget should show only when orders are enabled and neither subscription flag is
        // set. Each step flips one input and then restores it, so every condition is checked on
        // its own.
        val premium = mutableObservable(false)
        val mini = mutableObservable(false)
        val safe = fake<Safe>("isPremiumSubscriberObservable" to premium, "isMiniSubscriberObservable" to mini)
        val config = mutableObservable(fake<RemoteConfig>("getOrdersEnabled" to true))

        val shown = FrontTopCenterWidgetData.shouldBeShown(config, safe)
        assertTrue(shown.value)
        premium.value = true
        assertFalse(shown.value)
        premium.value = false
        mini.value = true
        assertFalse(shown.value)
        mini.value = false
        // Replacing the whole config value with a new fake is what makes ordersEnabled false.
        config.value = fake("getOrdersEnabled" to false)
        assertFalse(shown.value)
    }

    @Test
    fun exactlyOneTopCenterWidgetIsShownAtATime() {
        val type = mutableObservable(FrontTopCenterWidgetData.Type.TEXT)
        // The type observable alone decides which of the three flags is true, and the title
        // observable passes through to text.
        val data = FrontTopCenterWidgetData.create(fake(), fake(), immutableObservable(fake()), type, immutableObservable("Etusivu"))
        assertEquals(listOf(true, false, false), listOf(data.showText.get(), data.showSubscribeButton.get(), data.showHsVisioLogo.get()))
        type.value = FrontTopCenterWidgetData.Type.SUBSCRIBE_BUTTON
        assertEquals(listOf(false, true, false), listOf(data.showText.get(), data.showSubscribeButton.get(), data.showHsVisioLogo.get()))
        assertEquals("Etusivu", data.text.get())
    }
}
