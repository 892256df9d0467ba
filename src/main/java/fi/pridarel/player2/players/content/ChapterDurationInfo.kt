package fi.pridarel.player2.players.content

/**
 * Tag of one chapter window of a book: where the chapter starts and ends in the whole book, and the
 * book's total duration, all in milliseconds.
 */
class ChapterDurationInfo(val start: Long, val end: Long, val totalDuration: Long)
