/*
 * Dialog button callback that closes the activity it was given, ignoring the passed context and
 * dialog.
 */
package fi.hs.android.safe.web

import android.content.Context
import android.content.DialogInterface

import androidx.fragment.app.FragmentActivity

class FinishActivityListener(private val activity: FragmentActivity) :
    (Context, DialogInterface) -> Unit {
    override fun invoke(context: Context, dialog: DialogInterface) {
        activity.finish()
    }
}
