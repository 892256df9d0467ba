/*
 * Describes one settings switch: integer texts, two of them optional, a link delegate, observable
 * on and visible flags, and a click callback.
 */
package fi.hs.android.settings

import android.view.View
import androidx.databinding.ObservableBoolean
import com.fenravo.android.StringDelegate

data class SwitchData(val label: Int,
                      val description: Int?,
                      val extraText: Int?,
                      val extraHref: StringDelegate,
                      val value: ObservableBoolean,
                      val visible: ObservableBoolean,
                      val onClick: (View) -> Unit)
