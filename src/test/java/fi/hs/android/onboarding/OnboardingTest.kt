package fi.hs.android.onboarding

import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.fenravo.snap.aluemedia.aluemediaLaunchProvider
import fi.hs.android.common.NotificationsManager
import fi.hs.android.common.api.launch.FueStep
import fi.hs.android.common.api.launch.Launch
import fi.hs.android.onboarding.fragments.OnboardingLocationStep
import fi.hs.android.onboarding.fragments.OnboardingLoginStep
import fi.hs.android.onboarding.fragments.OnboardingNotificationsFragment
import fi.hs.android.onboarding.fragments.OnboardingNotificationsStep
import fi.hs.android.onboarding.fragments.OnboardingTermsOfUseStep
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import android.app.Application
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import testing.fakeBy

/** J04: the first run walks the brand's onboarding steps; each step is done once its screen completes it. */
// These screens get their dependencies from a Koin graph of fakes, so the plain Application hosts them
// (the app class would start the whole graph first).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theBrandRunsTermsNotificationsLocationAndLoginInThisOrder() {
        val steps = mutableListOf<Pair<FueStep, Boolean>>()
        runBlocking {
            aluemediaLaunchProvider().runInSplashScreen(context, GlobalScope, object : Launch.Handler {
                override suspend fun fueStep(step: FueStep, unsupported: Boolean) {
                    steps += step to unsupported
                }
            })
        }
        assertEquals(
            listOf(OnboardingTermsOfUseStep, OnboardingNotificationsStep, OnboardingLocationStep, OnboardingLoginStep).map { it to true },
            steps
        )
    }

    @Test
    fun aStepIsDoneOnlyAfterItIsSetAndStaysDone() {
        assertFalse(OnboardingLocationStep.isDoneObservable(context).value)
        OnboardingLocationStep.setToCurrent(context)
        assertTrue(OnboardingLocationStep.isDoneObservable(context).value)
        assertFalse(OnboardingLoginStep.isDoneObservable(context).value)
    }

    @Test
    fun acceptingPushTurnsOnTheOnboardingTopicsAndCompletesTheStep() {
        val updates = mutableListOf<Set<String>>()
        val manager = fakeBy<NotificationsManager> { name, args ->
            when (name) {
                "getOnboardingTags" -> setOf("Breaking")
                "update" -> { @Suppress("UNCHECKED_CAST") updates += args[0] as Set<String>; null }
                else -> null
            }
        }
        startKoin { modules(module { single { manager } }) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = OnboardingNotificationsStep.fragment()
        assertTrue(fragment is OnboardingNotificationsFragment)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(OnboardingNotificationsStep.isDoneObservable(activity).value)
        fragment.requireView().findViewById<Button>(R.id.accept)!!.performClick()

        assertEquals(listOf(setOf("Breaking")), updates)
        assertTrue(OnboardingNotificationsStep.isDoneObservable(activity).value)
    }

    @Test
    fun skippingPushLeavesTheTopicsOff() {
        val updates = mutableListOf<Any?>()
        startKoin { modules(module { single { fakeBy<NotificationsManager> { name, args -> if (name == "update") updates.add(args.toList()); null } } }) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = OnboardingNotificationsStep.fragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        fragment.requireView().findViewById<Button>(R.id.skip)!!.performClick()

        assertEquals(emptyList<Any?>(), updates)
        assertTrue(OnboardingNotificationsStep.isDoneObservable(activity).value)
    }
}
