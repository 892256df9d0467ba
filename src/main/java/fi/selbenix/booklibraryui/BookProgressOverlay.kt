/*
 * Shows or hides the progress badge on a cover. It is hidden when alwaysHide is set or there is
 * neither a position nor completion. A completed book shows a string resource, and anything else
 * shows a rounded percentage from BookProgress, with the number and the sign in separate fonts.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.view.View
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.common.Log

class BookProgressOverlay(context: Context) {
    /**
     * If loading throws, the default typeface is used instead.
     */
    private val valueFont = try {
        ResourcesCompat.getFont(context, R.font.booklibraryui_progress_value)
    } catch (e: Exception) {
        Typeface.DEFAULT
    }
    private val unitFont =
        try {
            ResourcesCompat.getFont(context, R.font.booklibraryui_progress_unit)
        } catch (e: Exception) {
            Typeface.DEFAULT
        }

    fun update(
        containerView: View,
        progressView: TextView,
        epubPosition: PositionMarker?,
        audiobookPosition: Position?,
        isCompleted: Boolean,
        alwaysHide: Boolean,
    ) {
        Log.verbose { "Epub position: $epubPosition" }
        Log.verbose { "Audiobook position: $audiobookPosition" }
        if (alwaysHide || (epubPosition == null &&
                audiobookPosition == null && !isCompleted)
        ) {
            containerView.visibility = View.GONE
            return
        }
        containerView.visibility = View.VISIBLE

        val progressText =
            if (isCompleted) {
                containerView.resources.getString(R.string.booklibraryui_book_progress_completed)
            } else {
                // Math.rint rounds half to even, so a progress of 0.125 gives 12.5, which rounds
                // to 12.
                val rawValue = Math.rint(BookProgress(epubPosition, audiobookPosition, isCompleted).progress * 100.0)
                val progressPercentage = rawValue.toInt().toString()
                // getFont can return null without throwing, and then these checks throw
                // IllegalStateException.
                check(valueFont != null)
                check(unitFont != null)
                // A hair space separates the number from the percent sign.
                SpannableString("$progressPercentage\u200A%").apply {
                    // For "42", characters 0 to 2 get the value font, and the hair space and sign
                    // get the unit font.
                    setSpan(Api28TypefaceSpan(valueFont), 0, progressPercentage.length, 0)
                    setSpan(Api28TypefaceSpan(unitFont), progressPercentage.length, length, 0)
                }
            }

        progressView.text = progressText
    }
}
