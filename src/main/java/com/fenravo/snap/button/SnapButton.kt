/*
 * Provides a text button that implements Checkable, keeps its checked flag in stateChecked and
 * exposes extra drawable states through CustomStateView. At construction it reads sizes and an
 * optional centre icon from XML and applies them to the compound drawables' bounds. It can also
 * read a string array whose widest entry fixes the measured width, so the button's width does not
 * depend on its current text.
 */
package com.fenravo.snap.button

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatTextView
import fi.hs.android.common.ui.CustomStateView

@SuppressLint("Recycle")
open class SnapButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle), Checkable, CustomStateView {
    /**
     * These flags are plain fields. Only toggle and setChecked call refreshDrawableState, so a
     * direct assignment needs that call before the drawable state reflects it.
     */
    override var stateSectionThemeFeature: Boolean = false
    override var stateSectionThemeNews: Boolean = false
    override var stateSectionThemeLifestyle: Boolean = false
    override var stateSectionThemeLocal: Boolean = false
    override var stateSectionThemeBusiness: Boolean = false
    override var stateHighlight: Boolean = false
    override var stateChecked: Boolean = false
    override var stateNegative: Boolean = false

    /**
     * Pixel size applied to drawable bounds only during init. Changing it later does not resize
     * drawables that are already set.
     */
    var drawableWidth: Int = 0
    var drawableHeight: Int = 0
    var drawableCenter: Drawable? = null

    /**
     * Candidate texts for width measurement, or null when maxWidthOf is not given.
     */
    private var _maxWidthOf: Array<String>? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SnapButton, defStyle, 0)
        stateChecked = a.getBoolean(R.styleable.SnapButton_android_state_checked, false)
        stateNegative = a.getBoolean(R.styleable.SnapButton_state_negative, false)
        drawableWidth = a.getDimensionPixelSize(R.styleable.SnapButton_drawableWidth, 0)
        drawableHeight = a.getDimensionPixelSize(R.styleable.SnapButton_drawableHeight, 0)
        drawableCenter = a.getDrawable(R.styleable.SnapButton_drawableCenter)

        // With no centre icon, the existing compound drawables are resized and set again.
        // setCompoundDrawablesRelative keeps each drawable's own bounds, so the new sizes take
        // effect.
        if (drawableCenter == null) {
            setBounds(*compoundDrawablesRelative)
            compoundDrawablesRelative.let { (start, top, end, bottom) ->
                setCompoundDrawablesRelative(start, top, end, bottom)
            }
        } else {
            // The icon goes in the start slot with bounds centred on its left edge, e.g. width 24
            // gives left −12 to right 12.
            setIconOnlyBounds(drawableCenter)
            setCompoundDrawablesRelative(drawableCenter, null, null, null)
        }

        // A resource id of 0 means the attribute is absent. Null array entries are dropped.
        _maxWidthOf = a.getResourceId(R.styleable.SnapButton_maxWidthOf, 0).takeIf { it != 0 }
            ?.let { resId ->
                context.resources.obtainTypedArray(resId).run {
                    (0 until length()).mapNotNull { index ->
                        getString(index)
                    }.toTypedArray().also {
                        recycle()
                    }
                }
            }
        a.recycle()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserves room for the custom states before merging them into the base state array.
        return super.onCreateDrawableState(extraSpace + customStateExtraSpace)
            .also { mergeDrawableStates(it, customStateArray) }
    }

    private fun setBounds(vararg drawables: Drawable?) {
        drawables.filterNotNull().forEach { drawable ->
            drawable.bounds = drawable.bounds.run {
                // Keeps the current left and top and replaces only the size, e.g. bounds (0,0,0,0)
                // with 24×16 become (0,0,24,16).
                Rect(left, top, left + drawableWidth, top + drawableHeight)
            }
        }
    }

    private fun setIconOnlyBounds(vararg drawables: Drawable?) {
        drawables.filterNotNull().forEach { drawable ->
            drawable.bounds = drawable.bounds.run {
                Rect(
                    left - drawableWidth / 2,
                    top,
                    left + drawableWidth / 2,
                    top + drawableHeight
                )
            }
        }
    }

    // Measures with the widest of the configured texts, then restores the actual text
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Kept because measuring assigns candidate texts to text.
        val originalText = text

        // Each candidate is measured in turn and compared by measuredWidth. An empty array makes
        // maxByOrNull return null, which falls through to a plain measure.
        _maxWidthOf?.maxByOrNull {
            text = it
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            measuredWidth
        }?.let { widest ->
            text = widest
            // Measures again so the final dimensions belong to the widest text rather than the
            // last one tried. For example, with "On" at 40 px and "Off" at 52 px, the view ends up
            // 52 px wide while showing its own text.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            text = originalText
        } ?: run {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun toggle() {
        // Flips the stored flag, then refreshes so the checked drawable state is rebuilt.
        stateChecked = !stateChecked
        refreshDrawableState()
    }

    override fun setChecked(checked: Boolean) {
        stateChecked = checked
        refreshDrawableState()
    }

    override fun isChecked(): Boolean = stateChecked
}
