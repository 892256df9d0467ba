/*
 * Opens the settings activity through the intent ComponentProvider builds, then checks the rows it
 * lists and what tapping them changes. That covers Settings, ConsentProvider, the SPNS server's
 * push tags, and the extra rows a DEBUG build type adds. StandInServer is started before each
 * test, and every service is read from Koin's global context at each use. The view helpers read
 * only the list's attached children, so the tall screen qualifier keeps every row laid out.
 * Debug-only tests swap BuildConfigProvider by loading an overriding Koin module before opening
 * the screen.
 */
package fi.hs.android.settings

import android.app.Activity
import android.content.res.Configuration
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenravo.android.time.hours
import com.zallavex.spns.client.android.SPNS
import com.zallavex.spns.client.android.SPNSTagsRetrieverListener
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.consent.EditConsentActivity
import fi.hs.android.notificationsettings.NotificationSettingsActivityPortrait
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import testing.PushDevice
import testing.start
import testing.startedActivity
import testing.tap
import testing.waitFor
import testing.withText

/** Settings, with its consent row: the brand's rows, and what changing them does. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "+w400dp-h8000dp") // every row on screen
class SettingsScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so each read goes to whatever Settings Koin holds at that
     * moment.
     */
    private val settings: Settings get() = GlobalContext.get().get()

    @Before
    fun server() = StandInServer.start()

    /** Settings as the side menu's settings row opens it: the intent the app makes, and the activity it names. */
    private fun open(): ActivityController<Activity> {
        // The also-block asserts the started activity's class before the controller is handed
        // back, so every test starts from SettingsActivityPortrait.
        return start(GlobalContext.get().get<ComponentProvider>().createSettingsActivityIntent(app)).also { assertEquals(SettingsActivityPortrait::class.java, it.get().javaClass) }
    }

    /**
     * Waits until the RecyclerView has at least one child, then reads each attached child's
     * R.id.title TextView. Children without that view are dropped by mapNotNull.
     */
    private fun Activity.titles(): List<String> = waitFor { findViewById<RecyclerView>(R.id.settingsList).takeIf { it.childCount > 0 } }
        .let { list -> (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.title)?.text?.toString() } }

    /**
     * Finds the row by its title text and reads R.id.value from the title's direct parent. Throws
     * if the title is not shown or that parent has no value view.
     */
    private fun Activity.valueOf(title: String): String =
        (withText(title)!!.parent as android.view.View).findViewById<TextView>(R.id.value).text.toString()

    @Test
    fun theBrandsRowsAppearInOrder() {
        val settingsScreen = open().get()
        waitFor { settingsScreen.withText("Tilaa") } // the order row follows the remote config's orders switch
        assertEquals(
            listOf(
                "Tili", "Kirjaudu sisään", "Tilaa", "Omat asetukset", "Aloitussivu", "Henkilökohtainen etusivu",
                "Ilmoitukset", "Tekstin koko", "Tumma tila", "Näköislehden automaattinen lataus", "Poista ladatut lehdet",
                "Järjestelmäasetukset", "Tietosuoja", "Sijainti", "Tietosuoja-asetukset", "Tilipohjainen kohdentaminen",
                "Virheraportit", "Tuki", "Asiakaspalvelu", "Tietoa sovelluksesta", "Versio", "Käyttöehdot",
            ),
            settingsScreen.titles().take(22)
        )
        assertTrue("Kehittäjäasetukset" !in settingsScreen.titles()) // release builds have no debug rows
    }

    @Test
    fun textSizeAndNightModeTakeEffect() {
        val controller = open()
        val before = controller.get()
        before.tap("Tekstin koko")
        before.tap("Suuri")
        // The factor is checked right after the tap, but the row's shown value may update later,
        // hence the wait on the next line.
        assertEquals(1.15f, settings.textSizeFactor)
        waitFor { before.valueOf("Tekstin koko").takeIf { it == "Suuri" } }

        before.tap("Tumma tila")
        before.tap("Päällä")
        // the screen is made again, dark
        val after = waitFor { controller.get().takeIf { it !== before } }
        // Masks uiMode so only the night bits are compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, after.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        // The title is waited for first so valueOf does not fail on the recreated activity before
        // its rows are bound.
        assertEquals("Päällä", waitFor { after.withText("Tumma tila") }.let { after.valueOf("Tumma tila") })
    }

    @Test
    fun theConsentRowOpensTheConsentScreen() {
        open().get().tap("Tietosuoja-asetukset")
        val consent = startedActivity().get()
        assertTrue(consent is EditConsentActivity)
        // the consent platform's privacy view takes the place of the progress bar
        waitFor { consent.findViewById<android.view.View>(R.id.progressBar).takeIf { it.visibility == android.view.View.GONE } }
        // a choice closes the screen and sets the app's consent flags
        consent.tap("Hyväksy kaikki")
        assertTrue(consent.isFinishing)
        // All six consent flags are read in one run block on the Koin ConsentProvider, and each
        // must be true after accepting all.
        assertEquals(List(6) { true }, GlobalContext.get().get<ConsentProvider>().run { listOf(purpose1, sppd, spad, spam, spcx, spma) })
    }

    /** The push tags the SPNS server holds for this device, as the SPNS client asks for them (null before it has registered). */
    private fun serverTags(): Set<String>? {
        // answer stays null until either listener callback runs, and waitFor polls for that. A
        // failure turns into null through getOrNull, so a caller's waitFor simply asks again.
        var answer: Result<Set<String>>? = null
        SPNS.getInstance(app).getServerTags(object : SPNSTagsRetrieverListener {
            override fun onSuccess(result: Set<String>) { answer = Result.success(result) }
            override fun onFailure(error: Throwable) { answer = Result.failure(error) }
        })
        return waitFor { answer }.getOrNull()
    }

    /** The notifications row's topics; checking one and unchecking it again reaches the push server's tags. */
    @Test
    @Config(shadows = [PushDevice.PlayServices::class, PushDevice.Fcm::class])
    fun aNotificationTopicIsAddedAndRemovedOnThePushServer() {
        open().get().tap("Ilmoitukset")
        val topics = startedActivity().get()
        assertTrue(topics is NotificationSettingsActivityPortrait)
        topics.tap("Tärkeimmät uutiset")
        // Polls the server until the tag set is exactly Breaking. The second tap on the same topic
        // unchecks it, so the set must then drain back to empty.
        waitFor { serverTags()?.takeIf { it == setOf("Breaking") } }
        topics.tap("Tärkeimmät uutiset")
        waitFor { serverTags()?.takeIf { it.isEmpty() } }
    }

    /**
     * override = true lets this DEBUG BuildConfigProvider replace the one already registered, so
     * later Koin lookups in the test see the debug build type.
     */
    private fun debugBuild() = loadKoinModules(module(override = true) {
        single<BuildConfigProvider> {
            object : BuildConfigProvider {
                override val buildType = BuildConfigProvider.BuildType.DEBUG
                override val googleAppId = "test"
                override val appCenterAppId = "test"
            }
        }
    })

    @Test
    fun debugBuildsAddTheDebugRowsAtTheEnd() {
        debugBuild()
        val titles = open().get().titles()
        // The developer row must come directly after the advertisers row, so its index is exactly
        // one more.
        assertEquals(titles.indexOf("Mainostajille") + 1, titles.indexOf("Kehittäjäasetukset"))
        assertTrue("Taustapalvelin" in titles)
    }

    @Test
    fun theConsentRefreshIntervalTakesHoursWithOrWithoutTheUnit() {
        debugBuild()
        val screen = open().get()
        val row = "Suostumus: päivitysväli"
        // Each call opens the row's dialog afresh, types into its first EditText and confirms. It
        // then idles the main looper so the setting is written before the assertion.
        fun type(text: String) {
            screen.tap(row)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // Depth-first search of the dialog's view tree for the first EditText. It returns null
            // if there is none, which the !! below turns into a failure.
            fun edit(v: android.view.View): EditText? = v as? EditText
                ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
            edit(dialog.window!!.decorView)!!.setText(text)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Three inputs: a number with an H suffix, a bare number, and text with no number.
        type("12H")
        assertEquals(12.hours, settings.consentRefreshInterval)
        type("6")
        assertEquals(6.hours, settings.consentRefreshInterval)
        // Text with no number sets the interval to null rather than keeping the previous 6 hours.
        type("x")
        assertEquals(null, settings.consentRefreshInterval)
    }
}
