@file:JvmName("ExtendedTextAppearanceSpanKt")

package fi.hs.android.common.ui.spans

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.View
import androidx.annotation.StyleRes
import androidx.core.content.res.ColorStateListInflaterCompat
import com.fenravo.android.extensions.getFontCompat
import com.fenravo.android.extensions.toUpperCaseAppLocale
import fi.hs.android.common.R

/**
 * Copies the raw value, or returns null when the attribute is absent.
 */
private fun TypedArray.optValue(index: Int): TypedValue? =
    opt(index)?.let {
        TypedValue().apply { it.getValue(index, this) }
    }

/**
 * Returns the array only when the attribute has a value, so callers get null instead of getter
 * defaults.
 */
private fun TypedArray.opt(index: Int) =
    if (hasValue(index)) this else null

internal fun TypedArray.optFloat(index: Int) =
    opt(index)?.getFloat(index, 1f)

/**
 * From API 23 getColorStateList resolves selectors itself. Older versions go through the manual
 * inflation path.
 */
internal fun TypedArray.optColor(context: Context, index: Int) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        opt(index)?.getColorStateList(index)
    } else {
        optV21(context, index)
    }

/**
 * A TYPE_STRING value refers to a resource file such as a <selector>. Inflating it with the
 * context theme resolves themed colors. Any other value falls back to getColorStateList.
 */
@SuppressLint("RestrictedApi")
private fun TypedArray.optV21(context: Context, index: Int): ColorStateList? {
    // Logic to support fetching color from <selector>
    return optValue(index)
        ?.takeIf { it.type == TypedValue.TYPE_STRING }
        ?.let { ColorStateListInflaterCompat.inflate(resources, it.resourceId, context.theme) }
        ?: opt(index)?.getColorStateList(index)
}


internal fun TypedArray.optBoolean(index: Int) =
    opt(index)?.getBoolean(index, false)

internal fun TypedArray.optDimension(index: Int) =
    opt(index)?.getDimension(index, 0f)

internal fun TypedArray.optInt(index: Int) =
    opt(index)?.getInt(index, 0)

/**
 * Returns null when the attribute is missing or the font cannot be loaded.
 */
internal fun TypedArray.optTypeface(context: Context, index: Int, style: Int) =
    opt(index)?.let { typeArray ->
        val resId = typeArray.getResourceId(index, 0)
        context.getFontCompat(resId)?.let { Typeface.create(it, style) }
    }

/**
 * Custom overload for the [android.text.SpannableStringBuilder.append] to support
 * [fi.hs.android.common.ui.spans.ExtendedTextAppearanceSpan], optionally applying [toUpperCaseAppLocale].
 */
fun SpannableStringBuilder.append(
    context: Context,
    text: String,
    @StyleRes textAppearance: Int,
    applyTextSizeFactor: Boolean,
    flags: Int
): SpannableStringBuilder = append(context, text, textAppearance, applyTextSizeFactor, null, flags)

/**
 * Custom overload for the [android.text.SpannableStringBuilder.append] to support
 * [fi.hs.android.common.ui.spans.ExtendedTextAppearanceSpan], optionally applying [toUpperCaseAppLocale].
 */
fun SpannableStringBuilder.append(
    context: Context,
    text: String,
    @StyleRes textAppearance: Int,
    applyTextSizeFactor: Boolean,
    view: View?,
    flags: Int
): SpannableStringBuilder = append(
    if (allCaps(context, textAppearance)) text.toUpperCaseAppLocale(context) else text,
    ExtendedTextAppearanceSpan(context, textAppearance, applyTextSizeFactor, view),
    flags
)

/**
 * The span cannot change characters, so textAllCaps is read here and the text is upper-cased
 * before appending. A missing attribute counts as false.
 */
private fun allCaps(context: Context, @StyleRes textAppearance: Int): Boolean {
    val attributes = context.obtainStyledAttributes(textAppearance, R.styleable.CommonTextAppearance)
    val allCaps = attributes
        .optBoolean(R.styleable.CommonTextAppearance_android_textAllCaps)
        ?: false
    // Recycle after the single read.
    attributes.recycle()
    return allCaps
}
