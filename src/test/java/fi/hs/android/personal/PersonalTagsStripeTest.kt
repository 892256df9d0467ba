package fi.hs.android.personal

import android.content.Intent
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import fi.hs.android.bottomnavigation.BottomNavigationView
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.consent.CheckConsentActivity
import fi.hs.android.personal.tags.PersonalTagsAdapter
import fi.hs.android.personal.tags.ViewTypes
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.start
import testing.tap
import testing.texts
import testing.waitFor
import testing.withText

/**
 * The personal page opens the interests screen, and its feed shows the interests card,
 * until interests are chosen there; the personal tags stripe lists the user's tags and, in its
 * suggested form, ends with the "more tags" item; stable ids are the tag ids and 1 for that item.
 */
@RunWith(RobolectricTestRunner::class)
class PersonalTagsStripeTest {

    private val tags = listOf(Tag.create(id = "11", title = "Kotimaa"), Tag.create(id = "12", title = "Urheilu"))

    @Test
    fun theSuggestedStripeEndsWithTheMoreTagsItem() {
        val adapter = PersonalTagsAdapter(RuntimeEnvironment.getApplication())
        adapter.showAddTagsItem = true
        adapter.tags = tags

        assertEquals(3, adapter.itemCount)
        assertEquals(listOf(ViewTypes.NORMAL.id, ViewTypes.NORMAL.id, ViewTypes.MORE_TAGS.id), (0..2).map(adapter::getItemViewType))
        assertEquals(listOf(11L, 12L, 1L), (0..2).map(adapter::getItemId))
    }

    @Test
    fun theFollowedStripeShowsTheTagsOnly() {
        val adapter = PersonalTagsAdapter(RuntimeEnvironment.getApplication())
        adapter.tags = tags

        assertEquals(2, adapter.itemCount)
        assertEquals(listOf(ViewTypes.NORMAL.id, ViewTypes.NORMAL.id), (0..1).map(adapter::getItemViewType))
    }

    @Test
    fun thePersonalPageOffersTheInterestsUntilTheyAreChosen() {
        val app = RuntimeEnvironment.getApplication()
        val settings = GlobalContext.get().get<Settings>()
        val personalPage = GlobalContext.get().get<ComponentProvider>().createFrontActivityIntentById(app, "sinulle")
        val front = start(personalPage).get()
        // the feed's card, while no interest is chosen
        waitFor { front.withText("Valitse kiinnostuksen kohteesi") }
        val interests = start(waitFor { startedScreens().firstOrNull() }).get()
        assertEquals(listOf("Politiikka", "Talous", "Teknologia", "Urheilu", "Kulttuuri", "Tiede"),
            texts(interests.findViewById(R.id.interestViewContainer)))
        listOf("Politiikka", "Teknologia").forEach {
            (interests.withText(it)!!.parent as View).findViewById<View>(R.id.interestItemImage).performClick()
        }
        interests.tap("Valmis")

        assertTrue(interests.isFinishing)
        assertEquals(setOf("1005", "1007"), settings.personalInterestsTags)
        waitFor { front.takeIf { it.withText("Valitse kiinnostuksen kohteesi") == null } }
        val navigation = start(personalPage).get().findViewById<BottomNavigationView>(R.id.bottomNavigation)
        waitFor { navigation.takeIf { it.size > 0 && it.selected == 2 } }
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertEquals(emptyList<Intent>(), startedScreens())
    }

    /** The screens the app started, but the consent message that it starts over the shell while the user has not chosen. */
    private fun startedScreens() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .filter { it.component?.className != CheckConsentActivity::class.java.name }.toList()
}
