/*
 * Shows a dialog that lets the user choose between a saved and a synced audiobook position, and
 * reports the choice through fulfill and reject callbacks. The class is itself a function of those
 * two callbacks, so invoking it shows the dialog. Jump fulfills with prompt.synced, Stay fulfills
 * with prompt.saved, and cancelling rejects with CloseAlertException.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.app.Activity
import android.app.AlertDialog

import fi.selbenix.booklibraryui.R
import fi.selbenix.common.Log

internal class AlertForPositionChoice(
    val activity: Activity,
    val savedFormatted: String,
    val syncedFormatted: String,
    val prompt: PositionChoicePrompt
) : ((Position) -> Unit, (Throwable) -> Unit) -> Unit {
    override fun invoke(fulfill: (Position) -> Unit, reject: (Throwable) -> Unit) {
        try {
            AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.audiobooks_position_choice_audio_title))
                .setMessage(activity.getString(R.string.audiobooks_position_choice_audio_message, savedFormatted, syncedFormatted))
                .setPositiveButton(activity.getString(R.string.audiobooks_position_choice_buttons_jump)) { _, _ -> fulfill(prompt.synced) }
                .setNegativeButton(activity.getString(R.string.audiobooks_position_choice_buttons_stay)) { _, _ -> fulfill(prompt.saved) }
                .setOnCancelListener { reject(SyncedAudioPositionAlertFactory.CloseAlertException) }
                .create().show()
        } catch (exception: Exception) {
            Log.warn("Error showing alert: $exception")
            // A failure while building or showing the dialog goes to reject instead of escaping
            // invoke.
            reject(exception)
        }
    }
}
