/*
 * Shows the sleep timer state on the player screen and offers a bottom sheet for choosing a timer
 * length. updateSleepTimer writes the remaining time to a separate label, or to the timer button
 * itself in the books app layout, where no label exists. openSleepTimerDialog lists a cancel entry
 * followed by fixed minute durations. Each tap reports milliseconds, or null for cancel, through
 * the selection callback and then dismisses the sheet.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog

import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.ActivityAudiobookPlayerBinding
import fi.selbenix.booklibraryui.databinding.AudiobooksSheetListItemBinding
import fi.selbenix.common.Log

/**
 * With the books app layout there is no separate label, so the remaining
 * time is shown on the sleep timer button instead.
 */
class SleepTimerPresenter(
    private val layoutInflater: LayoutInflater,
    private val binding: ActivityAudiobookPlayerBinding,
    private val useBooksAppLayout: Boolean,
    private val selection: (Long?) -> Unit
) {

    private val sleepTimerButton: Button = binding.audiobooksSleepTimerIconButton
    /**
     * This is null in the books app layout, and updateSleepTimer uses that null to decide that the
     * button carries the text.
     */
    private val sleepTimerLabel: TextView? = if (useBooksAppLayout) null else binding.audiobooksSleepTimerLabel

    /**
     * Offered timer lengths in minutes, listed in this order after the cancel entry.
     */
    private val durations = listOf(5, 10, 15, 30, 60)

    fun updateSleepTimer(timeRemainingMillis: Long?) {
        // Exactly one of textButton and sleepTimerLabel is non-null, so the safe calls below
        // update only one of them.
        val textButton = (if (sleepTimerLabel == null) sleepTimerButton else null)
        val context = sleepTimerButton.context
        if (timeRemainingMillis == null) {
            textButton?.text = context.getString(R.string.audiobooksOff)
            textButton?.setTextColor(context.resources.getColor(R.color.audiobooksSleepTimerOff))
            sleepTimerLabel?.visibility = View.GONE
        } else {
            sleepTimerLabel?.visibility = View.VISIBLE
            // Milliseconds are truncated to whole seconds before formatting, e.g. 90500 ms becomes
            // 90 seconds.
            val remainingText = DurationFormatter.formatSeconds((timeRemainingMillis/1000).toInt())
            textButton?.text = remainingText
            textButton?.setTextColor(context.resources.getColor(R.color.audiobooksSleepTimerOn))
            sleepTimerLabel?.text = remainingText
        }
    }

    @SuppressLint("InflateParams")
    fun openSleepTimerDialog(context: Context) {
        if (context is Activity && context.isFinishing) {
            // No dialog for an activity that is going away
            return
        }

        val bottomSheetDialog = BottomSheetDialog(context)

        val container = layoutInflater.inflate(R.layout.empty_sheet_layout, null) as ViewGroup
        val cancelItemBinding = AudiobooksSheetListItemBinding.inflate(layoutInflater, null, false)
        cancelItemBinding.sheetListItem.text = context.getString(R.string.audiobooksSleepTimerCancel)
        cancelItemBinding.sheetListItem.setOnClickListener { selectItem(bottomSheetDialog, null) }
        container.addView(cancelItemBinding.root)

        for (duration in durations) {
            val itemBinding = AudiobooksSheetListItemBinding.inflate(layoutInflater, null, false)
            itemBinding.sheetListItem.text = context.getString(R.string.audiobooksSleepTimerDuration, duration)
            itemBinding.sheetListItem.setOnClickListener { selectItem(bottomSheetDialog, duration) }
            container.addView(itemBinding.root)
        }

        bottomSheetDialog.setContentView(container)
        // A failure while showing the sheet is logged instead of crashing the screen.
        try {
            bottomSheetDialog.show()
        } catch (exception: Exception) {
            Log.error(exception)
        }
    }

    private fun selectItem(dialog: BottomSheetDialog, durationMinutes: Int?) {
        if (durationMinutes != null) {
            // Converts minutes to milliseconds in Long arithmetic, e.g. 15 becomes 900000.
            selection(durationMinutes * 60L * 1000)
        } else {
            selection(null)
        }
        dialog.dismiss()
    }

}
