/*
 * Binds a native dialog: fills it from its configuration, adds button views and sets the dismiss
 * click handling.
 */
package fi.hs.android.dialogs

import android.view.View
import fi.hs.android.common.api.providers.NativeDialogConfiguration

interface NativeDialogBindingDelegate : BindingDelegate {
    fun setData(data: NativeDialogConfiguration)
    fun addButton(view: View)
    fun setDismissListener(listener: View.OnClickListener)
}
