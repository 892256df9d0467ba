package fi.selbenix.booklibraryui.audiobooks

import android.app.Activity
import fi.selbenix.rxjava.Single

/** Asks the user whether to jump to the position synced from another device or stay. */
object SyncedAudioPositionAlertFactory {
    /** The user closed the alert without choosing. */
    object CloseAlertException : Exception("Position choice alert closed")

    fun alertForPositionChoice(prompt: PositionChoicePrompt, activity: Activity): Single<Position> {
        val saved = DurationFormatter.formatSeconds((prompt.savedDuration / 1000).toInt())
        val synced = DurationFormatter.formatSeconds((prompt.syncedDuration / 1000).toInt())
        val alert = AlertForPositionChoice(activity, saved, synced, prompt)
        return Single.create { emitter ->
            alert({ emitter.onSuccess(it) }, { emitter.tryOnError(it) })
        }
    }
}
