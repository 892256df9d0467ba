/*
 * Starts TagActivity for one tag, then hands the same activity a new intent for another tag. It
 * checks that the activity's fragmentHandler switches its current tag. awaitMain repeats until
 * each condition holds, with pages served by StandInServer.
 */
package fi.hs.android.tag

import fi.hs.android.common.api.settings.Settings
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.StandInServer
import testing.awaitMain
import testing.start

/**
 * A tag page from TagActivity.createIntent, with the tag pages of the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "+w411dp-h731dp-xhdpi")
class TagActivityTest {

    @Test
    fun aTagPageReusedForAnotherTagShowsThatTag() {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        val settings = GlobalContext.get().get<Settings>()
        val controller = start(TagActivity.createIntent(app, settings, "1001"))
        // The same instance is checked after newIntent, so the switch to 1002 must happen inside
        // this activity, not through a new one.
        val activity = controller.get() as TagActivity
        awaitMain { activity.fragmentHandler.currentTag == "1001" }

        // newIntent delivers the second intent to the running activity instead of creating
        // another.
        controller.newIntent(TagActivity.createIntent(app, settings, "1002"))

        awaitMain { activity.fragmentHandler.currentTag == "1002" }
    }
}
