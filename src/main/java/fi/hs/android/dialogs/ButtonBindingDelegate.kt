/*
 * Binds one dialog button: its context-resolved text, click handling and whether it uses the
 * default look.
 */
package fi.hs.android.dialogs

import android.content.Context
import android.view.View

interface ButtonBindingDelegate : BindingDelegate {
    fun setText(text: (Context) -> String)
    fun setClickListener(listener: View.OnClickListener)
    fun setDefaultLook(defaultLook: Boolean)
}
