/*
 * Interactive settings row with a fixed label and extras; description, value, visibility and
 * enabled state can change after binding.
 */
package fi.hs.android.settings

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import info.ljungqvist.yaol.Observable

data class SettingData(
    @StringRes val label: Int,
    val description: ObservableField<Int?>,
    @StringRes val extraText: Int?,
    @StringRes val extraHref: Int?,
    val value: ObservableField<((context: Context) -> String)?>,
    val visible: ObservableBoolean,
    val enabled: Observable<Boolean>,
    val onClick: (View) -> Unit
)
