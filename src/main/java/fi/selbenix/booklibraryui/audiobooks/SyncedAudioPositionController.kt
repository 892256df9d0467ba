package fi.selbenix.booklibraryui.audiobooks

import android.app.Activity
import fi.selbenix.rxjava.Single

/** Decides where an audiobook resumes, taking positions synced from other devices into account. */
interface SyncedAudioPositionController {
    @Suppress("EXPOSED_PARAMETER_TYPE")
    fun listeningBehaviorForAudiobook(audiobook: Audiobook): Single<ListeningBehavior>
    fun play(activity: Activity, audiobookPlayer: AudiobookPlayer)
}
