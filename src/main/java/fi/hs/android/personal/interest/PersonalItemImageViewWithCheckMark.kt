package fi.hs.android.personal.interest

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.fenravo.android.extensions.viewOpt
import com.fenravo.snap.checkedimageview.ImageViewWithCheckMarkLinearLayout
import fi.hs.android.personal.R

/**
 * A tag of the personal tags stripe: the checked image with the tag's title below it.
 */
class PersonalItemImageViewWithCheckMark @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageViewWithCheckMarkLinearLayout(context, attrs, defStyleAttr) {

    private val label: TextView? by viewOpt(R.id.personalItemLabel)

    fun setText(text: String) {
        label?.text = text
    }
}
