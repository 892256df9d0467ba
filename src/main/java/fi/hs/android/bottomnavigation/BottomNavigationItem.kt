package fi.hs.android.bottomnavigation

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import fi.fenravo.snap.app.R

/**
 * One entry of the bottom bar: icon over title. An activated item shows the item's active icon
 * when it has one. A non-selectable item (such as "show more") never stays activated.
 */
class BottomNavigationItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var isSelectable: Boolean = true

    val icon: ImageView by lazy { findViewById(R.id.icon) }

    val text: TextView by lazy { findViewById(R.id.text) }

    var item: BottomNavigationView.Item? = null
        set(value) {
            field = value
            text.text = value?.title
            loadIcon()
        }

    override fun setActivated(activated: Boolean) {
        val changed = activated != isActivated
        super.setActivated(activated)
        if (changed) loadIcon()
    }

    private fun loadIcon() {
        val url = item?.let { if (isActivated) it.activeIconUrl ?: it.iconUrl else it.iconUrl }
        if (url.isNullOrEmpty()) {
            icon.setImageDrawable(null)
        } else {
            Glide.with(this).load(url).into(icon)
        }
    }
}
