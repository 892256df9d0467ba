/*
 * Offers a bottom sheet that lists every speed from PlaybackSpeedProvider.speeds, each labelled
 * with its stringValue. A tap passes the chosen speed to the selection callback and then dismisses
 * the sheet. Nothing is shown when the context is an activity that is finishing, and an exception
 * from showing the sheet is logged rather than thrown.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialog

import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.AudiobooksSheetListItemBinding
import fi.selbenix.common.Log

class SpeedSelectionPresenter(
    private val layoutInflater: LayoutInflater,
    private val selection: (PlaybackSpeed) -> Unit
) {

    @SuppressLint("InflateParams")
    fun openSpeedSelectionDialog(context: Context) {
        if (context is Activity && context.isFinishing) {
            // No dialog for an activity that is going away
            return
        }

        val bottomSheetDialog = BottomSheetDialog(context)
        // The container is inflated without a parent, so the rows are added to it by hand and it
        // becomes the sheet's content view.
        val container = layoutInflater.inflate(R.layout.empty_sheet_layout, null) as ViewGroup
        for (speed in PlaybackSpeedProvider.speeds) {
            val itemBinding = AudiobooksSheetListItemBinding.inflate(layoutInflater, null, false)
            itemBinding.sheetListItem.text = speed.stringValue
            itemBinding.sheetListItem.setOnClickListener { selectSpeed(bottomSheetDialog, speed) }
            container.addView(itemBinding.root)
        }
        bottomSheetDialog.setContentView(container)
        try {
            bottomSheetDialog.show()
        } catch (exception: Exception) {
            Log.error(exception)
        }
    }

    private fun selectSpeed(dialog: BottomSheetDialog, playbackSpeed: PlaybackSpeed) {
        selection(playbackSpeed)
        dialog.dismiss()
    }

}
