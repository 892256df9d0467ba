/*
 * Info row with fixed string resources and nullable extras; value and visibility are observable so
 * bindings update.
 */
package fi.hs.android.settings

import androidx.annotation.StringRes
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

data class InfoData(
    @StringRes val label: Int,
    @StringRes val description: Int?,
    @StringRes val extraText: Int?,
    @StringRes val extraHref: Int?,
    val value: ObservableField<String?>,
    val visible: ObservableBoolean
)
