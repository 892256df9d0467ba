package fi.hs.android.common.ui.dialog

import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A Snap dialog is shown only while the screen under it is alive.
 */
@RunWith(RobolectricTestRunner::class)
class SnapAlertDialogTest {

    @Test
    fun aDialogOfAFinishedScreenIsNotShown() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.finish()
        val dialog = activity.alertDialogBuilder { setMessage("x") }

        dialog.snapShow()

        assertFalse(dialog.isShowing)
    }
}
