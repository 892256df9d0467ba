package fi.hs.android.settings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenravo.android.FenravoApplication
import com.fenravo.snap.aluemedia.koin.settingsProvider
import android.widget.EditText
import com.fenravo.android.time.hours
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.AppRandom
import fi.hs.android.common.api.Rating
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.location.SpnsLocation
import fi.hs.android.location.SpnsLocationImpl
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.auth.UserProfile
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.providers.Tooltip
import fi.hs.android.common.api.providers.TooltipProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.laneContentService.LaneContentService
import fi.hs.android.settings.koin.settingsModule
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testing.fake
import testing.fakeBy

/**
 * J35 with the rows of J33 (login/logout) and J34 (consent): the brand's settings list on the settings
 * screen, and what its rows change.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SettingsScreenTest.App::class, qualifiers = "w400dp-h8000dp")
class SettingsScreenTest {

    class App : FenravoApplication()

    private val app = RuntimeEnvironment.getApplication()
    private val calls = mutableListOf<String>()
    private lateinit var settings: Settings

    private val consentIntent = Intent("test.EDIT_CONSENT")

    private fun remoteConfig(): RemoteConfig {
        val urls = fakeBy<RemoteConfig.SettingUrls> { name, _ -> "https://127.0.0.1/${name.removePrefix("get")}" }
        val personalized = fake<RemoteConfig.PersonalizedFrontPageSetting>("getEnabled" to false)
        val autoDownload = fake<RemoteConfig.AutoDownload>("getEnabled" to true)
        return fake(
            "getSettingUrls" to urls,
            "getPersonalizedFrontPageSetting" to personalized,
            "getAutoDownload" to autoDownload,
            "getOrdersEnabled" to false,
            "getPages" to fake<RemoteConfig.Pages>(),
            "getConsents" to fake<RemoteConfig.Consents>("getPrivacyManagerId" to "pm-1", "getRefreshInterval" to 24.hours),
            "getOnboarding" to fake<RemoteConfig.Onboarding>("getAds" to fake<RemoteConfig.Onboarding.Ads>("getNoShowPeriod" to 48.hours)),
            "getSplitTests" to fake<RemoteConfig.SplitTests>("getActiveFullyQualifiedVariantNames" to listOf("variant(test, A)")),
        )
    }

    private fun open(loggedIn: Boolean, buildType: BuildConfigProvider.BuildType = BuildConfigProvider.BuildType.RELEASE): RecyclerView {
        val profile = fake<UserProfile>("getUserName" to "Testi Käyttäjä")
        val safe = fake<Safe>(
            "isLoggedInObservable" to immutableObservable(loggedIn),
            "isPremiumSubscriberObservable" to immutableObservable(false),
            "isMiniSubscriberObservable" to immutableObservable(false),
            "getUserProfileObservable" to immutableObservable(if (loggedIn) profile else null),
            "isPremiumSubscriber" to false,
        )
        val record = { name: String, args: Array<Any?> -> calls += "$name ${args.joinToString { if (it is SafeViewType) it.javaClass.simpleName else it?.javaClass?.simpleName ?: "null" }}"; null }
        // the manifest has no versionName yet; the version row shows it
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        startKoin {
            androidContext(app)
            modules(settingsModule.module, module {
                single<BuildConfigProvider> {
                    object : BuildConfigProvider {
                        override val buildType = buildType
                        override val googleAppId = "test"
                        override val appCenterAppId = "test"
                    }
                }
                single<Observable<RemoteConfig>> { immutableObservable(remoteConfig()) }
                single { fakeBy<ComponentProvider> { name, _ -> if (name == "createEditConsentActivityIntent") consentIntent else null } }
                single { fakeBy<SafeLoginManager>(record) }
                single { safe }
                single { fakeBy<SafeManager>(record) }
                single { fakeBy<Analytics> { _, _ -> null } }
                single { fi.hs.android.common.settings(androidContext()) }
                single { fakeBy<UrlUtils> { name, args -> if (name == "getUrl") FinalUrl(args[0] as String) else null } }
                single { fake<DialogProvider>() }
                single { fake<LaneContentService>() }
                single { UnpersistedSettings() }
                single<SpnsLocation> { SpnsLocationImpl(get()) }
                single<AppRandom> { object : AppRandom { override val longObservable = immutableObservable(7L) } }
                single { fake<Rating>() }
                single { fakeBy<TooltipProvider> { name, _ -> if (name == "pauseDialogs") emptySet<Tooltip>() else false } }
                single<SettingsProvider> { settingsProvider() }
            })
        }
        settings = org.koin.core.context.GlobalContext.get().get<Settings>()
        // started the way the app starts it (a phone gets the portrait activity)
        val intent = SettingsActivity.getSettingsActivityLaunchIntent(app, settings)
        assertEquals(SettingsActivityPortrait::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(SettingsActivityPortrait::class.java, intent).setup().get()
        idle()
        return activity.findViewById<RecyclerView>(R.id.settingsList)!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun RecyclerView.titles(): List<String> = (0 until childCount).map { getChildAt(it) }
        .sortedBy { getChildAdapterPosition(it) }
        .mapNotNull { it.findViewById<TextView?>(R.id.title)?.text?.toString() }

    private fun RecyclerView.row(title: String): View = (0 until childCount).map { getChildAt(it) }
        .first { it.findViewById<TextView?>(R.id.title)?.text?.toString() == title }

    private fun chooseInDialog(index: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        list.performItemClick(list, index, list.adapter.getItemId(index))
        idle()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theBrandsRowsAppearInOrder() {
        val titles = open(loggedIn = false).titles()
        val expected = listOf(
            "Account", "Your settings", "Aloitussivu", "Henkilökohtainen etusivu", "Ilmoitukset",
            "Tekstin koko", "Tumma tila", "Näköislehden automaattinen lataus", "Poista ladatut lehdet",
            "Järjestelmäasetukset", "Privacy", "Sijainti", "Tietosuoja-asetukset", "Account-based targeting",
            "Virheraportit", "About the app", "Versio", "Käyttöehdot",
        )
        assertEquals(expected, titles.filter { it in expected })
        // the account and support rows come from their own segments (their place in the list is
        // decided by recyclerviewsegment's SegmentTransaction)
        assertTrue("Kirjaudu sisään" in titles)
        assertTrue("Asiakaspalvelu" in titles)
        // release builds have no debug rows
        assertTrue("Debug" !in titles)
    }

    @Test
    fun choosingATextSizeChangesTheSetting() {
        val list = open(loggedIn = false)
        list.row("Tekstin koko").performClick()
        chooseInDialog(2)
        assertEquals(1.15f, settings.textSizeFactor)
    }

    @Test
    fun choosingNightModeChangesTheSetting() {
        val list = open(loggedIn = false)
        list.row("Tumma tila").performClick()
        chooseInDialog(2)
        assertEquals(Settings.NightMode.YES, settings.nightMode)
    }

    @Test
    fun theConsentRowOpensTheConsentScreen() {
        val list = open(loggedIn = false)
        list.row("Tietosuoja-asetukset").performClick()
        assertEquals(consentIntent, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun loggedOutTheAccountRowOpensLogin() {
        val list = open(loggedIn = false)
        list.row("Kirjaudu sisään").performClick()
        assertEquals(listOf("openLogin SettingsActivityPortrait, DirectLogin"), calls)
    }

    @Test
    fun loggedInTheAccountRowShowsTheUserAndLogsOut() {
        val list = open(loggedIn = true)
        val row = list.row("Kirjaudu ulos")
        assertEquals("Testi Käyttäjä", row.findViewById<TextView>(R.id.value)!!.text.toString())
        row.performClick()
        assertEquals(listOf("logout "), calls)
    }

    private fun typeIntoDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fun views(v: View): List<View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        views(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun debugBuildsAddTheDebugRowsAtTheEnd() {
        val titles = open(loggedIn = false, buildType = BuildConfigProvider.BuildType.DEBUG).titles()
        assertEquals(titles.indexOf("For advertisers") + 1, titles.indexOf("Debug"))
        assertTrue("Taustapalvelin" in titles)
        assertTrue("Suostumus: päivitysväli" in titles)
    }

    @Test
    fun theConsentRefreshIntervalTakesHoursWithOrWithoutTheUnit() {
        val list = open(loggedIn = false, buildType = BuildConfigProvider.BuildType.DEBUG)
        // until one is set, the remote config's interval shows
        assertEquals("24h", list.row("Suostumus: päivitysväli").findViewById<TextView>(R.id.value)!!.text.toString())

        list.row("Suostumus: päivitysväli").performClick()
        typeIntoDialog("12H")
        assertEquals(12.hours, settings.consentRefreshInterval)

        list.row("Suostumus: päivitysväli").performClick()
        typeIntoDialog("6")
        assertEquals(6.hours, settings.consentRefreshInterval)

        list.row("Suostumus: päivitysväli").performClick()
        typeIntoDialog("x")
        assertEquals(null, settings.consentRefreshInterval)
    }
}
