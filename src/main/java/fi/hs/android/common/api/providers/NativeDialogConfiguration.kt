/*
 * Describes a native dialog by resource ids, buttons and a dismiss callback, and exposes its texts
 * as lambdas resolved against a Context.
 */
package fi.hs.android.common.api.providers

import android.content.Context
import android.view.View
import androidx.annotation.StringRes

data class NativeDialogConfiguration(
    @StringRes val headerTextRes: Int,
    @StringRes val descriptionTextRes: Int?,
    val buttons: List<DialogButton>,
    val onDismiss: (view: View) -> Unit
) : DialogConfiguration() {
    /**
     * These are declared in the class body, so equals, hashCode and copy ignore them.
     */
    val headerText: (Context) -> String by resReader(headerTextRes)
    val descriptionText: (Context) -> String? by optResReader(descriptionTextRes)
}
