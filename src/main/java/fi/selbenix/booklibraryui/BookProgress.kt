package fi.selbenix.booklibraryui

import androidx.core.math.MathUtils

import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker

import kotlin.math.max

class BookProgress(epubPosition: PositionMarker?, audiobookPosition: Position?, isCompleted: Boolean) {
    /**
     * Computed once at construction; later position changes need a new instance.
     */
    val progress: Double = combinedProgress(epubPosition, audiobookPosition, isCompleted)

    companion object {
        /**
         * Calculates the book progress to display to the user.
         *
         * A completed book whose progress is below 0.0001 counts as fully read.
         *
         * @param epubPosition
         * Position; may be null.
         *
         * @param audiobookPosition
         * Position; may be null.
         *
         * @param isCompleted
         * Whether the book is marked as completed.
         *
         * @return
         * A value from 0.0 to 1.0 which represents the last read position of the book.
         */
        fun combinedProgress(epubPosition: PositionMarker?, audiobookPosition: Position?, isCompleted: Boolean): Double {
            // The further of the two formats wins, clamped to 0.0..1.0. Example: EPUB 0.3 and
            // audiobook 0.7 give 0.7; a missing position counts as 0.0.
            return MathUtils.clamp(
                max(epubProgress(epubPosition, isCompleted), audiobookProgress(audiobookPosition, isCompleted)),
                0.0,
                1.0,
            )
        }

        private fun epubProgress(epubPosition: PositionMarker?, isCompleted: Boolean): Double {
            val progressMarker = epubPosition?.progress
            return if (progressMarker != null) progress(progressMarker, isCompleted) else 0.0
        }

        private fun audiobookProgress(audiobookPosition: Position?, isCompleted: Boolean): Double {
            val progressMarker = audiobookPosition?.progress
            return if (progressMarker != null) progress(progressMarker, isCompleted) else 0.0
        }

        private fun progress(progressMarker: Double, isCompleted: Boolean): Double {
            // Only a near-zero marker is promoted: a completed book at 0.00005 yields 1.0, but one
            // at 0.4 stays 0.4.
            return if (isCompleted && progressMarker < 0.0001) 1.0 else progressMarker
        }

        fun isCurrentlyReading(progress: Double): Boolean {
            // Both bounds are exclusive, so exactly 1.0 or anything at or below 0.0001 is not
            // reading.
            return progress > 0.0001 && progress < 1.0
        }
    }
}
