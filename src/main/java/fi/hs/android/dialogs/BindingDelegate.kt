package fi.hs.android.dialogs

import android.view.View

/**
 * A dialog part inflated from a layout; [root] is its view.
 */
interface BindingDelegate {
    val root: View
}
