package fi.hs.android.edition

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * The section tabs of the edition reader. The current section's colour is shown subtly, as the
 * indicator under the selected tab.
 */
class SectionTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : TabLayout(context, attrs) {
    fun setSubtleColor(color: Int) {
        setSelectedTabIndicatorColor(color)
    }
}
