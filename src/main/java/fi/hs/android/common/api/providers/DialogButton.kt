/*
 * Describes a dialog button by string resource, default flag and click handler, with its text
 * delegated to resReader using textRes.
 */
package fi.hs.android.common.api.providers

import android.content.Context
import android.view.View

import androidx.annotation.StringRes

data class DialogButton(
    @StringRes val textRes: Int,
    val isDefault: Boolean,
    val onClick: (View) -> Unit,
) {
    val text: (Context) -> String by resReader(textRes)
}
