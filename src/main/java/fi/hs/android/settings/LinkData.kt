/*
 * Link row; its HashCode delegate takes text.get() once at construction, so later text updates
 * leave it unchanged.
 */
package fi.hs.android.settings

import android.view.View
import androidx.annotation.StringRes
import androidx.databinding.ObservableInt
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

data class LinkData(
    val text: ObservableInt,
    @StringRes val description: Int?,
    val onClick: (View) -> Unit
) : HashCode by hashCodeOf(text.get())
