/*
 * Data-binding adapters that connect custom XML attributes to views. They cover visibility, text,
 * layout-param sizes and margins, gravity, image resources, and custom drawable states on
 * CustomStateView. Float overloads truncate and delegate to the Int overloads, so the same
 * attribute accepts both kinds of value. The state adapters change views that are CustomStateView
 * and silently ignore all others. After setting a flag they call refreshDrawableState so the
 * drawables pick up the new state.
 */
package fi.hs.android.common.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.fenravo.android.extensions.isTrue
import com.fenravo.android.extensions.setLayoutGravity
import com.fenravo.android.extensions.setLayoutParamsHeight
import com.fenravo.android.extensions.setLayoutParamsMarginBottom
import com.fenravo.android.extensions.setLayoutParamsMarginTop
import com.fenravo.android.extensions.setLayoutParamsWeight
import com.fenravo.android.extensions.setLayoutParamsWidth
import com.fenravo.android.extensions.textOrGone

import fi.hs.android.common.ui.CustomStateView

import mu.KotlinLogging

@BindingAdapter("text")
fun setTextAndRequestLayout(textView: TextView, text: String?) {
    textView.setText(text)
    // Forces a new measure and layout pass after the text changes, so the view can resize to fit
    // the new content.
    textView.requestLayout()
}

@BindingAdapter("visibleIf")
fun viewVisibleIf(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

@BindingAdapter("visibleIfNotBlank")
fun viewVisibleIfNotBlank(view: View, text: String?) {
    // A whitespace-only string such as "  " makes isNotBlank() false, so the view becomes GONE.
    viewVisibleIf(view, text?.isNotBlank().isTrue())
}

@BindingAdapter("visibleUnless")
fun viewVisibleUnless(view: View, gone: Boolean) {
    viewVisibleIf(view, !gone)
}

@BindingAdapter("invisibleIf")
fun viewInvisibleIf(view: View, invisible: Boolean) {
    // Unlike visibleIf, this hides with INVISIBLE, so the view keeps its space in the layout.
    viewInvisibleUnless(view, !invisible)
}

@BindingAdapter("invisibleUnless")
fun viewInvisibleUnless(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/**
 * Besides hiding the view, collapses its height so that it takes no space while gone.
 */
@BindingAdapter("recyclerViewVisibleIf")
fun recyclerViewVisibleIf(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
    // Overwrites any height set in XML: WRAP_CONTENT when shown, 0 when hidden.
    view.setLayoutParamsHeight(if (visible) ViewGroup.LayoutParams.WRAP_CONTENT else 0)
}

@BindingAdapter("textOrGone")
fun textOrGone(view: TextView, text: String?) {
    view.textOrGone(text)
}

@BindingAdapter("layout_width")
fun setLayoutWidth(view: View, width: Float) {
    // toInt() truncates toward zero, so 12.7f becomes 12. The Float overload lets dimension values
    // bind to the same attribute.
    setLayoutWidth(view, width.toInt())
}

@BindingAdapter("layout_height")
fun setLayoutHeight(view: View, height: Float) {
    setLayoutHeight(view, height.toInt())
}

/**
 * Uses the same attribute name as the Float overload; data binding picks the adapter by the bound
 * value's type.
 */
@BindingAdapter("layout_width")
fun setLayoutWidth(view: View, width: Int) {
    view.setLayoutParamsWidth(width)
}

@BindingAdapter("layout_height")
fun setLayoutHeight(view: View, height: Int) {
    view.setLayoutParamsHeight(height)
}

@BindingAdapter("layout_weight")
fun setLayoutWeight(v: View, weight: Float) {
    v.setLayoutParamsWeight(weight)
}

@BindingAdapter("layout_marginTop")
fun setLayoutMarginTop(v: View, marginTop: Float) {
    setLayoutMarginTop(v, marginTop.toInt())
}

@BindingAdapter("layout_marginTop")
fun setLayoutMarginTop(v: View, marginTop: Int) {
    v.setLayoutParamsMarginTop(marginTop)
}

@BindingAdapter("layout_marginBottom")
fun setLayoutMarginBottom(v: View, marginBottom: Float) {
    setLayoutMarginBottom(v, marginBottom.toInt())
}

@BindingAdapter("layout_marginBottom")
fun setLayoutMarginBottom(v: View, marginBottom: Int) {
    v.setLayoutParamsMarginBottom(marginBottom)
}

@Suppress("unused")
@BindingAdapter("app:layout_gravity")
fun setLayoutGravity(v: View, gravity: Int) {
    // Gravity is set on the layout params, not on the view's own content gravity.
    v.setLayoutGravity(gravity)
}

@Suppress("unused")
@BindingAdapter("state_negative")
fun stateNegative(v: View, negative: Boolean) {
    (v as? CustomStateView)?.let {
        // Changes nothing if v is not a CustomStateView.
        it.stateNegative = negative
        // Without this refresh, the drawable would keep showing the old state until something else
        // refreshed it.
        v.refreshDrawableState()
    }
}

@Suppress("unused")
@BindingAdapter("state_checked")
fun stateChecked(v: View, checked: Boolean) {
    (v as? CustomStateView)?.let {
        it.stateChecked = checked
        v.refreshDrawableState()
    }
}

@Suppress("unused")
@BindingAdapter("app:state_highlight")
fun stateHighlight(v: View, highlight: Boolean) {
    (v as? CustomStateView)?.let {
        it.stateHighlight = highlight
        v.refreshDrawableState()
    }
}

/**
 * Maps each section-theme name to the CustomStateView property that stateSectionTheme sets to true
 * for that theme.
 */
private val sectionThemeToStateFunctionMap = mapOf(
    "news" to CustomStateView::stateSectionThemeNews,
    "feature" to CustomStateView::stateSectionThemeFeature,
    "lifestyle" to CustomStateView::stateSectionThemeLifestyle,
    "local" to CustomStateView::stateSectionThemeLocal,
    "business" to CustomStateView::stateSectionThemeBusiness,
)

private val logger = KotlinLogging.logger {}

@Suppress("unused")
@BindingAdapter("state_section_theme")
fun stateSectionTheme(v: View, sectionTheme: String?) {
    (v as? CustomStateView)?.let { customStateComponent ->
            val (trueFunctions, falseFunctions) = sectionThemeToStateFunctionMap.entries.partition { it.key == sectionTheme }
            trueFunctions.forEach { it.value.set(customStateComponent, true) }
            falseFunctions.forEach { it.value.set(customStateComponent, false) }
            // Refreshes once, after every flag is updated, so only the final combination is
            // applied.
            v.refreshDrawableState()
        }
}

@Suppress("unused")
@BindingAdapter("app:srcCompat")
fun imageResourceId(imageView: ImageView, resId: Int) {
    // Binds app:srcCompat to a resource id through setImageResource.
    imageView.setImageResource(resId)
}
