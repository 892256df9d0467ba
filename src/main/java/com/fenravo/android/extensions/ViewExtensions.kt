/*
 * Extensions for reading and changing Android views. Delegated properties edit a view's current
 * layout params in place and then assign them back so the change takes effect. Other helpers set
 * visibility, walk or search the view tree depth-first, look up views and bindings lazily, and tie
 * an observable to a view through a view tag. Each layout-param property needs the view's params
 * to be of the class the wrapped property belongs to, because the cast to LP is unchecked.
 */
package com.fenravo.android.extensions

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.runAndOnChangeOnMain
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty

/**
 * Delegates a [View] property to a property of its layout params; setting re-applies the params.
 */
fun <LP : ViewGroup.LayoutParams, V> layoutParamsDelegate(lpProperty: KMutableProperty1<LP, V>):
    ReadWriteProperty<View, V> =
    object : ReadWriteProperty<View, V> {
        override fun getValue(thisRef: View, property: KProperty<*>): V =
            @Suppress("UNCHECKED_CAST")
            lpProperty
                .get(thisRef.layoutParams as LP)

        override fun setValue(thisRef: View, property: KProperty<*>, value: V) {
            @Suppress("UNCHECKED_CAST")
            val lp = thisRef.layoutParams as LP
            lpProperty
                .set(lp, value)
            // Assigning the same params object back makes the view request a new layout; changing
            // lp alone would not re-lay out the view.
            thisRef.layoutParams = lp
        }
    }

var View.layoutParamsHeight: Int by layoutParamsDelegate(ViewGroup.LayoutParams::height)
var View.layoutParamsWidth: Int by layoutParamsDelegate(ViewGroup.LayoutParams::width)
/**
 * Works only while the view's params are LinearLayout.LayoutParams, which means the view is a
 * child of a LinearLayout.
 */
var View.layoutParamsWeight: Float by layoutParamsDelegate(LinearLayout.LayoutParams::weight)
/**
 * These margin properties need MarginLayoutParams or a subclass of it.
 */
var View.layoutParamsMarginTop: Int by layoutParamsDelegate(ViewGroup.MarginLayoutParams::topMargin)
var View.layoutParamsMarginBottom: Int by layoutParamsDelegate(ViewGroup.MarginLayoutParams::bottomMargin)
var View.layoutParamsMarginRight: Int by layoutParamsDelegate(ViewGroup.MarginLayoutParams::rightMargin)
var View.layoutParamsMarginLeft: Int by layoutParamsDelegate(ViewGroup.MarginLayoutParams::leftMargin)
var View.layoutGravity: Int? by layoutParamsDelegate(ViewGroup.LayoutParams::gravity)

/**
 * Returns the view so calls can be chained, while goneIf returns Unit.
 */
fun View.visibleIf(predicate: () -> Boolean) =
    apply { if (predicate()) visible() else gone() }

fun View.goneIf(predicate: () -> Boolean) {
    if (predicate()) gone() else visible()
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

/**
 * Walks the tree post-order, so children are visited before their parent. For a group holding A
 * and B, the order is A, B, then the group.
 */
fun View.traverseViewTree(operation: (View) -> Unit) {
    if (this is ViewGroup) {
        for (index in 0 until childCount) {
            getChildAt(index).traverseViewTree(operation)
        }
    }
    operation(this)
}

/**
 * Searches pre-order and checks the receiver first, so the view itself can be returned. The first
 * match in child order wins, and null means nothing matched.
 */
fun View.findAnyChild(predicate: (View) -> Boolean): View? {
    if (predicate(this))
        return this
    if (this is ViewGroup) {
        for (child in children) {
            val found = child.findAnyChild(predicate)
            if (found != null)
                return found
        }
    }
    return null
}

/**
 * Any subscription already stored under this tag id is closed before the new one is stored. This
 * keeps at most one live subscription per view and id. The id must be a resource id, because
 * View.setTag(int, Object) rejects others.
 */
fun <V : View, T> V.setObservable(id: Int, observable: Observable<T>, onChange: V.(T) -> Unit) {
    (getTag(id) as? Subscription)?.close()
    setTag(id, observable.runAndOnChangeOnMain { onChange(it) })
}

/**
 * The lookup runs on first access and its result is then cached.
 */
fun <T : View> View.view(id: Int) = lazy {
    findViewById<T>(id)
}

fun <T : View> View.viewOpt(id: Int) = lazy {
    findViewById<T>(id)
}

fun <B : ViewDataBinding> View.binding() = lazy {
    DataBindingUtil.findBinding<B>(this)
}

/**
 * Removes the view only when its parent is a ViewGroup, and returns the view in every case so
 * calls can be chained.
 */
fun <V : View> V.removeFromParent(): V = parent?.viewGroup
    ?.let { parent ->
        parent.removeView(this)
        this
    }
    ?: this

/**
 * Each read allocates a new Rect and fills it with the view's visible area in root coordinates.
 */
val View.globalVisibleRect
    get() =
        Rect().also { mutableRect -> getGlobalVisibleRect(mutableRect) }

val ViewParent.viewGroup: ViewGroup?
    get() = this as? ViewGroup

/**
 * Set text and make visible if not null.
 */
fun TextView.textOrGone(text: String?) {
    // Null text and any text that takeUnlessBlank rejects both hide the view.
    val takeUnlessBlank = text?.takeUnlessBlank()
    if (takeUnlessBlank == null) {
        gone()
    } else {
        setText(takeUnlessBlank)
        visible()
    }
}

/**
 * Set text and make visible if not null.
 */
fun TextView.textOrGone(@StringRes textRes: Int?) {
    if (textRes == null) {
        gone()
    } else {
        setText(textRes)
        visible()
    }
}

/**
 * A view with no reachable activity counts as destroyed or finishing.
 */
val View.isActivityDestroyedOrFinishing: Boolean
    get() = activity?.isFinishingOrDestroyed ?: true

val View.activity get() = context?.activity
val View.appCompatActivity get() = context?.appCompatActivity
