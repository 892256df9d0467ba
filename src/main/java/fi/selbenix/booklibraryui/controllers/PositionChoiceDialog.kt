/*
 * Builds the position alert from the prompt and subscribes to it once. A chosen Position is handed
 * to onChoice.
 */
package fi.selbenix.booklibraryui.controllers

import android.app.Activity
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.PositionChoicePrompt
import fi.selbenix.booklibraryui.audiobooks.SyncedAudioPositionAlertFactory
import fi.selbenix.common.Log
import fi.selbenix.common.rx.subscribeBy

/** Shows the position choice alert and plays at the chosen position. */
internal class PositionChoiceDialog(
    private val activity: Activity,
    private val prompt: PositionChoicePrompt,
    private val onChoice: (Position) -> Unit
) {
    fun show() {
        // An error goes only to the debug log, so onChoice is not called and the caller gets no
        // signal.
        SyncedAudioPositionAlertFactory.alertForPositionChoice(prompt, activity).subscribeBy(
            onError = { Log.debug { "No position chosen: $it" } },
            onSuccess = onChoice
        )
    }
}
