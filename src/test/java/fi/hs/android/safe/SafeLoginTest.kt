/*
 * Tests login and logout through Safe's web login against the `StandInServer`. The WebView's page
 * loading is driven by hand: the form is posted with `HttpURLConnection`, and `onPageFinished` is
 * reported to the view's client. Login state is read from the `Safe` in the global Koin graph.
 */
package fi.hs.android.safe

import android.app.Activity
import android.os.Looper
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.safe.web.SafeActivity
import fi.hs.android.safe.web.SafeWebView
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import testing.start
import testing.startedActivity
import testing.tap
import testing.waitFor
import testing.withText

/** Logging in through Safe's web pages (the stand-in server's), and logging out. */
@RunWith(RobolectricTestRunner::class)
class SafeLoginTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Looked up on each access, so it always reflects the current Koin graph.
     */
    private val safe: Safe get() = GlobalContext.get().get()

    /**
     * Runs before each test, so the login pages are served before any screen loads them.
     */
    @Before
    fun server() = StandInServer.start()

    /**
     * The web engine's part, which Robolectric's WebView leaves out: the login page shows, a person sends its
     * form, and the page the server's answer ends on shows.
     */
    private fun Activity.sendLoginForm(username: String, password: String) {
        // Waits until the view has been asked to load a URL, which is the login page.
        val web = waitFor { findViewById<SafeWebView>(R.id.paywallPageSafeWebView).takeIf { shadowOf(it).lastLoadedUrl != null } }
        val client = shadowOf(web).webViewClient
        val page = shadowOf(web).lastLoadedUrl
        // Reports the login page as loaded, as a real engine would.
        client.onPageFinished(web, page)
        // The form's action is read from the page's HTML, fetched separately; `!!` fails the test
        // if the page has no form.
        val action = Regex("<form[^>]*action=\"([^\"]+)\"").find(URL(page).readText())!!.groupValues[1]
        // A relative action is resolved against the page's URL.
        val post = URL(URL(page), action).openConnection() as HttpURLConnection
        post.doOutput = true
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        post.outputStream.write("username=$username&password=$password".toByteArray())
        // Reading the response completes the request and follows redirects, so `post.url` becomes
        // the URL the answer ends on.
        post.inputStream.readBytes()
        // The client sees that final page as loaded, and its reaction decides whether the login
        // succeeded.
        client.onPageFinished(web, post.url.toString())
    }

    @Test
    fun loggingInOnSafesPageLogsTheUserInAndLogoutLogsOut() {
        val settingsScreen = start(GlobalContext.get().get<ComponentProvider>().createSettingsActivityIntent(app)).get()
        settingsScreen.tap("Kirjaudu sisään")
        val login = startedActivity().get()
        assertTrue(login is SafeActivity)

        login.sendLoginForm("lukija", "lukija")
        // A successful login finishes the activity.
        waitFor { login.takeIf { it.isFinishing } }
        assertTrue(safe.isLoggedIn)
        waitFor { settingsScreen.withText("Liisa Lukija") } // the account row names the user

        settingsScreen.tap("Kirjaudu ulos")
        // Logout takes effect at once, with no waiting.
        assertFalse(safe.isLoggedIn)
        waitFor { settingsScreen.withText("Kirjaudu sisään") }
    }

    @Test
    fun aWrongPasswordLeavesTheLoginPageOpenAndTheUserLoggedOut() {
        // Opens the login directly, without the settings screen.
        GlobalContext.get().get<SafeLoginManager>().openLogin(app, SafeViewType.DirectLogin)
        val login = startedActivity().get()
        login.sendLoginForm("lukija", "salasana")
        // After idling, the page is still open because the server did not accept the password.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(login.isFinishing)
        assertEquals(false, safe.isLoggedIn)
    }
}
