package fi.selbenix.booklibraryui.position

import java.util.UUID

/** The commands of the position sync store (see positionSyncReducer). */
sealed class PositionSyncCommand

/** Registers the user and this device with the server, then reads the server's positions. */
object RegisterUser : PositionSyncCommand()

/** Reads the positions from the server. */
object ReadFromServer : PositionSyncCommand()

/** Uploads the local positions that are waiting. */
object UploadPositions : PositionSyncCommand()

/** Forgets the user, the device keys and every position (the user changed). */
object ClearUserState : PositionSyncCommand()

data class UpdateWithEpubPosition(val contentId: UUID, val position: EpubPosition) : PositionSyncCommand()

data class UpdateWithAudioPosition(val contentId: UUID, val position: AudioPosition) : PositionSyncCommand()
