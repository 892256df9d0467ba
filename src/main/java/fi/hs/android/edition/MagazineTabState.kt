package fi.hs.android.edition

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

/**
 * What one section tab shows: its label, and whether its section is the current page.
 */
data class MagazineTabState(
    val isSelectedObservable: ObservableBoolean,
    val labelObservable: ObservableField<String>,
)
