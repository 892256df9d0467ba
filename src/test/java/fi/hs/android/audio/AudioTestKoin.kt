package fi.hs.android.audio

import android.content.Intent

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fenravo.android.time.DurationJsonAdapter
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.moshi.Moshi

import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.AppRandom
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.FirebaseUserProperties
import fi.hs.android.common.api.config.BackendFlavor
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.providers.TooltipProvider

import fi.hs.android.common.api.settings.Settings

import fi.hs.android.remoteconfig.remoteConfigComponent
import fi.hs.android.remoteconfig.remoteConfigJsonFactories

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import standin.server.StandInServer

import testing.awaitMain
import testing.fake
import testing.fakeBy

/**
 * Koin for the audio tests: the test's modules on top of the app's own Koin when the application
 * started one, else the app modules and the test's modules in a Koin started here (and stopped by
 * [AudioTestKoin.stop]).
 */
object AudioTestKoin {
    private var startedHere = false

    /** Analytics events sent during the test, as "category/action/label". */
    val events = mutableListOf<String>()

    val analytics: Analytics = fakeBy { name, args ->
        if (name == "sendEvent") events += args.take(3).joinToString("/")
        null
    }

    val settings: Settings = fakeBy { name, _ ->
        when (name) {
            "getNightModeObservable" -> nightMode
            "getRotatePhoneActivities", "getHidePaywall" -> false
            "getTextToSpeechRate" -> 100
            "getPersonalizedFrontPageModeObservable" -> mutableObservable(Settings.PersonalizedFrontPageMode.RANDOM)
            "getPersonalizedFrontPageMode" -> Settings.PersonalizedFrontPageMode.RANDOM
            "getBackendFlavorObservable" -> mutableObservable<BackendFlavor?>(BackendFlavor.PROD)
            else -> null
        }
    }
    private val nightMode = mutableObservable(Settings.NightMode.values().first())

    val tooltipProvider: TooltipProvider = fake("pauseDialogs" to emptySet<Any>(), "showTooltip" to false)

    fun start(appModules: List<Module>, testModules: List<Module>) {
        events.clear()
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(RuntimeEnvironment.getApplication())
                modules(appModules + testModules)
            }
            startedHere = true
        } else {
            // The app's Koin already has the app's own modules; only the test's overrides are added.
            loadKoinModules(testModules)
        }
    }

    fun stop() {
        if (startedHere) stopKoin()
        startedHere = false
    }

    /** A component provider whose intents name their factory (action = method name). */
    fun intentNamingComponentProvider(): fi.hs.android.common.api.providers.ComponentProvider =
        fakeBy { name, _ -> Intent(name) }

    /**
     * The app's remote config component (defaults, then the config the stand-in server serves),
     * once the fetched config with its audio sources has arrived.
     */
    fun fetchedRemoteConfig(): Observable<RemoteConfig> {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        val moshi = Moshi.Builder().apply { remoteConfigJsonFactories.forEach { add(it) } }.add(DurationJsonAdapter()).build()
        val buildConfig = object : BuildConfigProvider {
            override val buildType = BuildConfigProvider.BuildType.DEBUG
            override val googleAppId = "test"
            override val appCenterAppId = "test"
        }
        val userProperties = object : FirebaseUserProperties {
            override fun persist() = Unit
            override fun get() = mapOf("brand" to "hs", "backendType" to "prod")
        }
        val random = object : AppRandom { override val longObservable = immutableObservable(1L) }
        val foreground = UnpersistedSettings()
        val config = remoteConfigComponent(analytics, random, buildConfig, app,
            FirebaseRemoteConfig.getInstance(), userProperties, moshi, settings, foreground)
        val defaults = config.value
        foreground.inForeground = true
        awaitMain { config.value !== defaults }
        return config
    }

    /** The texts a person sees under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lays [view] out on a phone-sized screen, so lists create their rows. */
    fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }
}
