package fi.hs.android.article

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fi.fenravo.snap.app.SnapApplication
import fi.fenravo.snap.app.koin.AppComponentProvider
import fi.fenravo.snap.app.setDataBindingComponent
import fi.hs.android.common.api.AppRandom
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.settings.Settings
import info.ljungqvist.yaol.immutableObservable
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/**
 * The app's start as far as it is joined: the stand-in server and Koin with the modules
 * SnapApplication loads (its own list and the brand plugin's). When SnapApplication is the
 * manifest's application it has started Koin for this test's application, and that is used as it is.
 * Settings and AppRandom are bound by no module yet, and the brand binds its component provider as
 * AppComponentProvider only (part app), so they are added here.
 */
object ArticleApp {

    private var startedHere = false

    fun start(): org.koin.core.Koin {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // the app's start has started Koin for this test's application (a test with a plain application has none)
        GlobalContext.getOrNull()?.let { return it }
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        val snap = SnapApplication()
        val notYetBound = module {
            single<Settings> { fi.hs.android.common.settings(androidContext()) }
            single<ComponentProvider> { get<AppComponentProvider>() }
            single<AppRandom> { object : AppRandom { override val longObservable = immutableObservable(42L) } }
        }
        val koin = startKoin {
            androidContext(app)
            modules((snap.koinModules + snap.brandPlugin.koinModules).map { it.module } + notYetBound)
        }.koin
        startedHere = true
        setDataBindingComponent(koin.get(), koin.get(), koin.get(), koin.get(), koin.get())
        return koin
    }

    /** Stops the Koin that [start] started, so the next test's application gets its own. */
    fun stop() {
        if (startedHere) stopKoin()
        startedHere = false
    }

    /** Every text on the screen, depth first. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { view.isShown && it.isNotBlank() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The activity the given one started last. */
    fun startedBy(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
