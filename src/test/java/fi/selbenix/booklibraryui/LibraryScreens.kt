package fi.selbenix.booklibraryui

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import fi.hs.android.common.api.auth.LoginChannel
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.providers.ComponentProvider
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/**
 * The library page as FrontActivity shows it: the app's component provider makes the library
 * fragment, which an activity holds. The main looper runs with the clock moving (the player's
 * timers and the network callbacks need both).
 */
object LibraryScreens {

    fun openLibraryPage(): AppCompatActivity {
        StandInServer.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        val fragment = GlobalContext.get().get<ComponentProvider>().createLibraryFragment("Kirjasto")
        activity.supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
        return activity
    }

    /** Logs in as a stand-in server user the way the login page hands over: its token to SafeManager. */
    fun logIn(user: String) {
        StandInServer.start()
        val connection = URL(StandInServer.baseUrl() + "/safe/login/submit").openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("username=$user&password=$user".toByteArray()) }
        val token = Uri.parse(connection.getHeaderField("Location")).getQueryParameter("token")!!
        GlobalContext.get().get<SafeManager>().login(token, LoginChannel.SINGLE_SIGN_ON, null) {}
        val safe = GlobalContext.get().get<Safe>()
        await { safe.isLoggedIn }
    }

    /** Runs the main looper, moving the clock, until the condition holds (at most 20 s). */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The shown text view with this text, once there is one. */
    fun awaitText(root: () -> View, text: String): TextView {
        var found: TextView? = null
        await {
            found = find(root()) { it is TextView && it.text.toString() == text } as TextView?
            found != null
        }
        return found!!
    }

    fun find(view: View, predicate: (View) -> Boolean): View? {
        if (view.visibility != View.VISIBLE) return null
        if (predicate(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), predicate)?.let { return it }
        return null
    }

    /** Taps the view as a person would: the nearest clickable view that holds it. */
    fun tap(view: View) {
        var target = view
        while (!target.isClickable) target = target.parent as View
        target.performClick()
    }
}
