/*
 * Builds the cast NotificationHelper from a Koin-provided dependency, the application context and
 * a NativeMediaManager with a fresh media session. It then checks where the empty notification's
 * content intent leads. The PendingIntent's saved intent, read through Robolectric's shadow, must
 * name LaunchActivity.
 */
package fi.hs.android.video

import android.support.v4.media.session.MediaSessionCompat
import fi.fenravo.snap.launch.LaunchActivity
import fi.pridarel.googlecast.mediasession.NativeMediaManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/**
 * The cast notification, with the app's own cast manager from its Koin modules.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {

    @Test
    fun tappingTheCastNotificationOpensTheApp() {
        StandInServer.start()
        val context = RuntimeEnvironment.getApplication()
        // The media session is set on the manager here, before the helper is built from it.
        val media = NativeMediaManager().apply { mediaSession = MediaSessionCompat(context, "cast") }

        val notification = NotificationHelper(GlobalContext.get().get(), context, media).emptyNotification

        // component may be null, in which case the comparison with LaunchActivity's name fails.
        assertEquals(LaunchActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
    }
}
