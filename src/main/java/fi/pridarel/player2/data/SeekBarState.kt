package fi.pridarel.player2.data

/**
 * One event of the seek bar: the drag started, the position changed, or the drag ended.
 */
class SeekBarState(val type: Type, val progress: Long, val max: Long) {
    enum class Type {
        START, CHANGE, END
    }
}
