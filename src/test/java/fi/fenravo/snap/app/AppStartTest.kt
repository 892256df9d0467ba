/*
 * Checks the application's start under Robolectric and the launcher that follows. The test
 * application, a SnapApplication, has started Koin and Firebase before any activity exists.
 * LaunchActivity then hands on to LaunchActivityPortrait, which shows the welcome content.
 */
package fi.fenravo.snap.app

import android.content.Intent
import com.google.firebase.FirebaseApp
import fi.fenravo.snap.launch.LaunchActivity
import fi.fenravo.snap.launch.LaunchActivityPortrait
import fi.hs.android.common.api.providers.ComponentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The application's own start from the manifest, then the launcher. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun theApplicationStartsItsServicesBeforeAnyScreen() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric creates TestSnapApplication from the manifest, and it still passes as
        // SnapApplication.
        assertTrue(app is SnapApplication)
        assertNotNull(GlobalContext.get().get<ComponentProvider>())
        // Firebase has an app only because beforeTest created the manifest's content providers,
        // which Robolectric leaves out.
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
    }

    @Test
    fun theLauncherShowsTheSplashInTheScreenVariant() {
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // LaunchActivity only starts the screen variant. The intent it starts is then built into
        // an activity so that its layout can be checked.
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(LaunchActivityPortrait::class.java.name, next.component?.className)
        val splash = Robolectric.buildActivity(LaunchActivityPortrait::class.java, next).setup().get()
        assertTrue(splash.findViewById<android.view.View>(R.id.welcomeContent) != null)
    }
}
