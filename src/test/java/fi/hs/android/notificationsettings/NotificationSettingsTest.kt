package fi.hs.android.notificationsettings

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fenravo.android.time.Timestamp
import fi.hs.android.common.NotificationsManager
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.common.api.providers.CardProvider
import fi.hs.android.common.api.settings.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.fake
import testing.fakeBy

/** J31: the notification settings list the brand's topics; checking one subscribes to its push tag. */
@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {

    private val updates = mutableListOf<Set<String>>()
    private val closedCards = mutableListOf<OnboardingCard>()
    private var onboardingTimestamp: Timestamp.AbsoluteTime? = null
    private val card = fake<OnboardingCard>()

    private fun open(enabledTags: Set<String>): View {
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
        val settings = fakeBy<Settings> { name, args ->
            when (name) {
                "getNotificationsOnboardingTimestamp" -> onboardingTimestamp
                "setNotificationsOnboardingTimestamp" -> { onboardingTimestamp = args[0] as Timestamp.AbsoluteTime?; null }
                else -> null
            }
        }
        val cardUtils = fakeBy<OnboardingCardUtils> { name, args -> if (name == "closeCard") closedCards += args[1] as OnboardingCard; null }
        startKoin {
            modules(module {
                single { manager }
                single { settings }
                single { cardUtils }
                single { CardProvider.Notifications { card } }
            })
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = NotificationSettingsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment.requireView()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun checkingTheBreakingTopicSubscribesToItsTag() {
        val root = open(enabledTags = emptySet())
        val items = root.findViewById<android.view.ViewGroup>(R.id.itemContainer)!!
        assertEquals(1, items.childCount)
        val row = items.getChildAt(0)
        assertEquals("Breaking news", row.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.enabledIcon)!!.visibility)

        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()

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

        assertEquals(emptySet<String>(), updates.last())
        assertEquals(emptyList<OnboardingCard>(), closedCards)
    }
}
