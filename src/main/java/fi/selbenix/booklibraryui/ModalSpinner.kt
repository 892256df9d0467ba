/*
 * Wraps a non-cancellable dialog showing a spinner layout; callers must call show and dismiss
 * themselves.
 */
package fi.selbenix.booklibraryui

import android.app.Dialog
import android.content.Context

class ModalSpinner(context: Context) {

    private val dialog: Dialog = Dialog(context)

    init {
        dialog.setContentView(R.layout.booklibraryui_spinner_dialog)
        dialog.setCancelable(false)
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
