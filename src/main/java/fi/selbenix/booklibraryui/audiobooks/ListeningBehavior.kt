package fi.selbenix.booklibraryui.audiobooks

/** How the player opens: at a position, or after the user picks one of two positions. */
sealed class ListeningBehavior

class ListeningBehaviorShowPlayer(val position: Position) : ListeningBehavior()

class ListeningBehaviorPromptForPositionChoice(val prompt: PositionChoicePrompt) : ListeningBehavior()

/** The saved (this device) and synced (other device) positions with their total durations. */
class PositionChoicePrompt(
    val saved: Position,
    val savedDuration: Long,
    val synced: Position,
    val syncedDuration: Long
)

/** Whether a position can be played in the audiobook as it is on disk. */
sealed class PositionPlaybackInfo

/** totalDuration: milliseconds from the start of the book to the position. */
class PositionPlaybackAvailable(val totalDuration: Long) : PositionPlaybackInfo()

object PositionPlaybackNotAvailable : PositionPlaybackInfo()
