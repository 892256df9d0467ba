package fi.hs.android.article.delegate

import android.content.Context
import android.util.TypedValue
import fi.hs.android.article.Wrapper

/**
 * Keeps the content below a toolbar that is not transparent: an empty row as high as the toolbar.
 */
class TopNotTransparentToolbarFillerDelegate(wrapper: Wrapper) :
    AbstractArticleEmptyDelegate(colorRes = null, heightGetter = { toolbarHeight() }, wrapper = wrapper)

private fun Context.toolbarHeight(): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
        TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
    } else {
        0
    }
}
