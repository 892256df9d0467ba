/*
 * Each media session command is one value here. The commands that carry arguments (seek position,
 * queue item id, custom action and extras) are data classes, so equal arguments compare equal.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Bundle

/** The media session commands the player service handles. */
internal sealed class UserAction {
    object Play : UserAction()
    object Stop : UserAction()
    object Pause : UserAction()
    object SkipToPrevious : UserAction()
    object SkipToNext : UserAction()
    object Rewind : UserAction()
    object FastForward : UserAction()
    data class SeekTo(val position: Long) : UserAction()
    data class CustomAction(val action: String?, val extras: Bundle?) : UserAction()
    data class SkipToQueueItem(val id: Long) : UserAction()
}
