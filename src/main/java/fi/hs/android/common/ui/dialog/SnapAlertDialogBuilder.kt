package fi.hs.android.common.ui.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import fi.hs.android.common.R

/**
 * [AlertDialog.Builder] with the Snap alert dialog theme and buttons whose listeners run only
 * while the builder's context is valid (see [setPositiveButtonSnap]).
 */
class SnapAlertDialogBuilder(context: Context) : AlertDialog.Builder(context, R.style.Theme_Snap_AlertDialog) {

    fun positiveButton(textResId: Int, listener: (context: Context, dialog: DialogInterface) -> Unit): AlertDialog.Builder =
        setPositiveButtonSnap(textResId, listener)

    fun negativeButton(textResId: Int, listener: (context: Context, dialog: DialogInterface) -> Unit): AlertDialog.Builder =
        setNegativeButtonSnap(textResId, listener)
}

/**
 * Creates an [AlertDialog] with the Snap alert dialog theme, set up by [setup].
 */
fun alertDialogBuilder(context: Context, setup: SnapAlertDialogBuilder.() -> Unit): AlertDialog =
    SnapAlertDialogBuilder(context).apply(setup).create()

/**
 * Shows the dialog if its context is still valid (see [AlertDialog.snapShow]).
 */
fun snapShow(dialog: AlertDialog) = dialog.snapShow()
