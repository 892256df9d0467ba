/*
 * Decides where an audiobook should start by comparing the position stored by the book library
 * with the latest position synced from another device, and then either seeks the player or asks
 * the user to choose. listeningBehaviorForAudiobook gathers both positions and their playback info
 * and hands them to behaviorForPositions, which picks the behavior. play applies that behavior to
 * book entries. Music entries only toggle playback. Results arrive through a SingleSubject that is
 * completed from the bookLibrary.positions callback.
 */
package fi.selbenix.booklibraryui.controllers

import android.app.Activity
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.ListeningBehavior
import fi.selbenix.booklibraryui.audiobooks.ListeningBehaviorPromptForPositionChoice
import fi.selbenix.booklibraryui.audiobooks.ListeningBehaviorShowPlayer
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.PositionChoicePrompt
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackAvailable
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackInfo
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackNotAvailable
import fi.selbenix.booklibraryui.audiobooks.SyncedAudioPositionController
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.model.LibraryEntryProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import kotlin.math.abs

class ListeningPositionController(private val bookLibrary: BookLibrary) : SyncedAudioPositionController {
    companion object {
        internal fun behaviorForPositions(
            localPosition: Position?,
            syncedPosition: Position?,
            localPlaybackInfo: PositionPlaybackInfo,
            syncedPlaybackInfo: PositionPlaybackInfo
        ): ListeningBehavior {
            // Both positions must exist and both must report available playback before durations
            // are compared at all.
            return if (localPosition != null && syncedPosition != null && localPlaybackInfo is PositionPlaybackAvailable && syncedPlaybackInfo is PositionPlaybackAvailable) {
                val localDuration = localPlaybackInfo.totalDuration
                val syncedDuration = syncedPlaybackInfo.totalDuration
                // Durations less than 5000 apart count as the same point, and the smaller one
                // wins. For example, local 120000 and synced 123000 differ by 3000, so the local
                // position is used. A gap of 5000 or more prompts the user instead.
                if (abs(localDuration - syncedDuration) < 5000L) {
                    ListeningBehaviorShowPlayer(if (syncedDuration < localDuration) syncedPosition else localPosition)
                } else {
                    ListeningBehaviorPromptForPositionChoice(
                        PositionChoicePrompt(
                            localPosition,
                            localDuration,
                            syncedPosition,
                            syncedDuration
                        )
                    )
                }
            } else if (localPosition != null && syncedPosition == null && localPlaybackInfo is PositionPlaybackAvailable) {
                ListeningBehaviorShowPlayer(localPosition)
            } else if (localPosition == null && syncedPosition != null && syncedPlaybackInfo is PositionPlaybackAvailable) {
                ListeningBehaviorShowPlayer(syncedPosition)
            } else {
                // This branch also covers both positions existing while either one lacks available
                // playback, so such a book restarts from the beginning rather than from either
                // position.
                ListeningBehaviorShowPlayer(Position.beginning)
            }
        }
    }

    /**
     * Read once at construction. If it is null, play returns without doing anything.
     */
    private val libraryEntryProvider: LibraryEntryProvider? = Provider.libraryEntryProvider.get()

    override fun listeningBehaviorForAudiobook(audiobook: Audiobook): Single<ListeningBehavior> {
        return listeningBehaviorForAudiobook(audiobook.guid, audiobook::playbackInfoAtPosition)
    }

    override fun play(activity: Activity, audiobookPlayer: AudiobookPlayer) {
        // An unknown guid stops here and nothing plays.
        val libraryEntry = libraryEntryProvider?.libraryEntry(audiobookPlayer.guid) ?: return
        if (libraryEntry.isMusic) {
            audiobookPlayer.togglePlay()
            return
        }
        if (libraryEntry !is BookLibraryEntry) {
            return
        }
        // The callback fires only after the positions lookup completes, so playback may start
        // later than this call returns.
        listeningBehaviorForBookLibraryEntry(libraryEntry).subscribeBy(
            onSuccess = { listeningBehavior ->
                when (listeningBehavior) {
                    is ListeningBehaviorShowPlayer -> audiobookPlayer.playAtPosition(listeningBehavior.position)
                    is ListeningBehaviorPromptForPositionChoice -> PositionChoiceDialog(
                        activity,
                        listeningBehavior.prompt,
                        audiobookPlayer::playAtPosition
                    ).show()
                }
            }
        )
    }

    private fun listeningBehaviorForAudiobook(guid: Guid, playbackInfoAccess: (Position) -> PositionPlaybackInfo): Single<ListeningBehavior> {
        // The subject emits only when bookLibrary.positions invokes its callback. If the callback
        // never runs, subscribers wait forever.
        val result = SingleSubject.create<ListeningBehavior>()
        bookLibrary.positions(guid) { _, localPosition ->
            val positionSyncService = Provider.positionSyncService.get()?.value
            // Without a uuid or a sync service, the synced position is null and its playback info
            // becomes PositionPlaybackNotAvailable.
            val syncedPositionObject = guid.uuid?.let { positionSyncService?.latestAudioPositionOnOtherDevice(it) }
            val syncedPlaybackInfo: PositionPlaybackInfo = syncedPositionObject?.let(playbackInfoAccess)
                ?: PositionPlaybackNotAvailable
            var resultObject: Position? = localPosition
            // The book library's position takes precedence. The sync service's record for this
            // device is consulted only when that position is null.
            if (resultObject == null)
            {
                val localPositionObject = guid.uuid?.let { positionSyncService?.latestAudioPositionOnThisDevice(it) }
                resultObject = localPositionObject
            }
            val localPlaybackInfo = resultObject?.let(playbackInfoAccess) ?: PositionPlaybackNotAvailable
            val listeningBehavior = behaviorForPositions(resultObject, syncedPositionObject, localPlaybackInfo, syncedPlaybackInfo)
            result.onSuccess(listeningBehavior)
        }
        return result
    }

    fun listeningBehaviorForBookLibraryEntry(libraryEntry: BookLibraryEntry): Single<ListeningBehavior> {
        return listeningBehaviorForAudiobook(libraryEntry.guid, libraryEntry::playbackInfoAtPosition)
    }

}
