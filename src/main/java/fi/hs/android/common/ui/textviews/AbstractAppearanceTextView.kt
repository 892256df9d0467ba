/*
 * Builds a text view whose text is rebuilt as a span-styled builder whenever a delegated property
 * changes. Construction reads the text-size-factor and selectable flags, then obtains the
 * subclass's own styleable array and passes it to the abstract obtainStyledAttributes hook before
 * recycling it. Subclasses declare properties with property(), whose setter writes a backing
 * field, calls update() and requests layout. update() then lets onUpdateSpannableText fill a fresh
 * builder and assigns it as the text.
 */
package fi.hs.android.common.ui.textviews

import android.content.Context
import android.content.res.TypedArray
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import fi.hs.android.common.R
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

@Suppress("MemberVisibilityCanBePrivate", "unused")
abstract class AbstractAppearanceTextView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int,
    customStyleRes: IntArray
) : CustomSpanTextView(context, attrs, defStyleAttr) {

    val _useAppTextSizeFactor: Boolean
    private val _textIsSelectable: Boolean

    init {
        val attributes = context.obtainStyledAttributes(
            attrs, R.styleable.AbstractAppearanceTextView, 0, 0
        )
        _useAppTextSizeFactor =
            attributes.getBoolean(R.styleable.AbstractAppearanceTextView_useAppTextSizeFactor, false)
        _textIsSelectable =
            attributes.getBoolean(R.styleable.AbstractAppearanceTextView_android_textIsSelectable, false)
        attributes.recycle()

        context.obtainStyledAttributes(
            attrs, customStyleRes, 0, 0
        ).apply {
            obtainStyledAttributes(this)
        }.recycle()
    }

    abstract fun obtainStyledAttributes(a: TypedArray)
    protected open fun onUpdateSpannableText(text: SpannableStringBuilder) {

    }

    /**
     * Replaces the whole text on each call, so a subclass hook that appends nothing leaves the
     * view empty.
     */
    protected open fun update() {
        text = SpannableStringBuilder().apply {
            onUpdateSpannableText(this)
        }
    }

    /**
     * Returns a delegate that reads and writes the given backing property. The callback and
     * requestLayout run only when the new value differs by equals, so setting the same value again
     * rebuilds nothing.
     */
    protected fun <R, T> delegateProperty(
        delegateProperty: KMutableProperty0<T>,
        onValueChanged: () -> Unit
    ): ReadWriteProperty<R, T> {
        return object : ReadWriteProperty<R, T> {
            override fun getValue(thisRef: R, property: KProperty<*>): T = delegateProperty.get()

            override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
                if (delegateProperty.get() != value) {
                    delegateProperty.set(value)
                    onValueChanged()
                    this@AbstractAppearanceTextView.requestLayout()
                }
            }

        }
    }

    protected fun <R, T> property(delegateProperty: KMutableProperty0<T>): ReadWriteProperty<R, T> {
        return delegateProperty<R, T>(delegateProperty) {
            update()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // setTextIsSelectable resets the movement method, so the method is saved and restored
        // around the toggle. The second measure runs with selection re-enabled, and its result is
        // the one kept.
        if (_textIsSelectable) {
            val tempMovementMethod = movementMethod
            setTextIsSelectable(false)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            setTextIsSelectable(true)
            movementMethod = tempMovementMethod
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

}
