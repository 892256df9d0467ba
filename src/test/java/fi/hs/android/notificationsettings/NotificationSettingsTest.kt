/*
 * Tests the notification settings screen against a Koin graph of fakes that `open` builds. It
 * records every call to `NotificationsManager.update`, every closed onboarding card and the
 * onboarding timestamp in fields that the assertions read afterwards. `open` must run before
 * anything else in a test, and `tearDown` stops Koin so that the next test's `open` can start a
 * fresh graph.
 */
package fi.hs.android.notificationsettings

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenravo.android.time.Timestamp
import fi.hs.android.common.NotificationsManager
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.common.api.providers.CardProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.providers.Tooltip
import fi.hs.android.common.api.providers.TooltipProvider
import org.robolectric.RuntimeEnvironment
import info.ljungqvist.yaol.mutableObservable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import android.app.Application
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.fake
import testing.fakeBy

/** The notification settings list the brand's topics; checking one subscribes to its push tag. */
// These screens get their dependencies from a Koin graph of fakes, so the plain Application hosts them
// (the app class would start the whole graph first).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationSettingsTest {

    /**
     * Each set passed to `update`, in call order; the tests read `last()` as the subscription
     * state after a click.
     */
    private val updates = mutableListOf<Set<String>>()
    /**
     * Cards handed to `closeCard` as its second argument; it stays empty unless the screen closes
     * a card.
     */
    private val closedCards = mutableListOf<OnboardingCard>()
    /**
     * Stands behind the fake settings' getter and setter for the onboarding timestamp, so a value
     * the screen writes is read back. It is null until the first write.
     */
    private var onboardingTimestamp: Timestamp.AbsoluteTime? = null
    /**
     * The one card that `CardProvider.Notifications` hands out, so `closedCards` can be compared
     * against it.
     */
    private val card = fake<OnboardingCard>()
    private val nightMode = mutableObservable(Settings.NightMode.NO)

    /**
     * The same `enabledTags` set answers `isEnabled` for the screen's first render, so it decides
     * the initial icon state.
     */
    private fun open(enabledTags: Set<String>): View {
        // `getAllTags` yields exactly one item, with the tag "Breaking", so the list always has a
        // single row. Calls that are not matched return null.
        val manager = fakeBy<NotificationsManager> { name, args ->
            when (name) {
                "getAllTags" -> listOf(
                    NotificationsHelper.notificationItem(
                        titleResId = R.string.notification_settings_item_1_title,
                        descriptionResId = R.string.notification_settings_item_1_subtitle,
                        tag = "Breaking",
                        iconResId = R.drawable.notification_settings_icon
                    )
                )
                "isEnabled" -> args[0] in enabledTags
                "update" -> { @Suppress("UNCHECKED_CAST") updates += args[0] as Set<String>; null }
                else -> null
            }
        }
        // Rotation is reported off, which keeps `createIntent` choosing the portrait activity
        // checked below.
        val settings = fakeBy<Settings> { name, args ->
            when (name) {
                "getNotificationsOnboardingTimestamp" -> onboardingTimestamp
                "getRotatePhoneActivities" -> false
                "getNightModeObservable" -> nightMode
                "setNotificationsOnboardingTimestamp" -> { onboardingTimestamp = args[0] as Timestamp.AbsoluteTime?; null }
                else -> null
            }
        }
        // Only `closeCard` is recorded; every other call on the utils returns null.
        val cardUtils = fakeBy<OnboardingCardUtils> { name, args -> if (name == "closeCard") closedCards += args[1] as OnboardingCard; null }
        startKoin {
            modules(module {
                single { manager }
                single { settings }
                single { cardUtils }
                // The provider always returns the same `card` instance, so an equality check
                // against `closedCards` works.
                single { CardProvider.Notifications { card } }
                single { fakeBy<Analytics> { _, _ -> null } }
                // `pauseDialogs` gets an empty set, and any other tooltip query gets false.
                single { fakeBy<TooltipProvider> { name, _ -> if (name == "pauseDialogs") emptySet<Tooltip>() else false } }
            })
        }
        // started the way the settings row and the toolbar start it (a phone gets the portrait activity)
        val intent = NotificationSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), settings)
        assertEquals(NotificationSettingsActivityPortrait::class.java.name, intent.component!!.className)
        // `setup()` drives the activity to resumed. The looper idle then runs the work it posted,
        // so the rows exist before the container is returned.
        val activity = Robolectric.buildActivity(NotificationSettingsActivityPortrait::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<View>(R.id.container)!!
    }

    @After
    fun tearDown() {
        // Koin's global context allows only one started graph, so without this the next test's
        // `startKoin` would fail.
        stopKoin()
    }

    @Test
    fun checkingTheBreakingTopicSubscribesToItsTag() {
        val root = open(enabledTags = emptySet())
        val items = root.findViewById<android.view.ViewGroup>(R.id.itemContainer)!!
        // One child, matching the single item from `getAllTags`.
        assertEquals(1, items.childCount)
        val row = items.getChildAt(0)
        assertEquals("Tärkeimmät uutiset", row.findViewById<TextView>(R.id.title)!!.text.toString())
        // Nothing is enabled here, so the checked icon starts invisible.
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.enabledIcon)!!.visibility)

        row.performClick()
        // Idling lets any work posted by the click finish before the assertions run.
        shadowOf(Looper.getMainLooper()).idle()

        // "Breaking" was unsubscribed, so the click asks for exactly that one tag.
        assertEquals(setOf("Breaking"), updates.last())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.enabledIcon)!!.visibility)
        // the notifications card of the feeds is closed once a topic is chosen, and the first choice is timed
        assertEquals(listOf(card), closedCards)
        assertNotNull(onboardingTimestamp)
    }

    @Test
    fun uncheckingTheLastTopicUnsubscribesAndKeepsTheCard() {
        val root = open(enabledTags = setOf("Breaking"))
        val row = root.findViewById<android.view.ViewGroup>(R.id.itemContainer)!!.getChildAt(0)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.enabledIcon)!!.visibility)

        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Unchecking the only enabled tag leaves an empty set, and no card is closed.
        assertEquals(emptySet<String>(), updates.last())
        assertEquals(emptyList<OnboardingCard>(), closedCards)
    }
}
