package fi.hs.android.common.ui.spans

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.LineHeightSpan
import android.text.style.TypefaceSpan
import android.view.View
import androidx.annotation.StyleRes
import fi.hs.android.common.R
import fi.hs.android.common.api.settings.Settings
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.math.roundToInt
import android.annotation.SuppressLint
import android.content.res.TypedArray
import android.os.Build
import android.text.SpannableStringBuilder
import android.util.TypedValue
import androidx.core.content.res.ColorStateListInflaterCompat
import com.fenravo.android.extensions.getFontCompat
import com.fenravo.android.extensions.toUpperCaseAppLocale

/**
 * Custom [TypefaceSpan] that applies a text appearance style and adds support for line height (applying text alignment according to varying text size), and custom font text styling
 *
 * @param context A context.
 * @param resId The resource id of a style.
 * @param applyTextSizeFactor If true, the text size factor will be applied to the retrieved text size.
 * @param view The target view this span will be applied to. Normally not needed, but can be passed to ensure that a proper state will be retrieved in case of stateful resources (e.g. colors).
 */
class ExtendedTextAppearanceSpan(
    context: Context,
    @StyleRes resId: Int,
    applyTextSizeFactor: Boolean = false,
    private val view: View? = null
) : TypefaceSpan(""), LineHeightSpan, KoinComponent {

    /**
     * Resolved lazily. It is only touched during init, and only when applyTextSizeFactor is true.
     */
    val settings by inject<Settings>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    private val appearanceTextColor: ColorStateList?
    private val appearanceTextSize: Float?
    private val appearanceLetterSpacing: Float?
    val appearanceTextAllCaps: Boolean?
    private val appearanceTextStyle: Int?
    private val appearanceTypeface: Typeface?

    private val appearanceLineHeight: Float?

    private val lineHeight: Int?

    init {
        // An attribute missing from the style stays null, so applyCustomFormatting leaves that
        // paint property as it is.
        context.obtainStyledAttributes(resId, R.styleable.CommonTextAppearance).let {

            appearanceTextColor = it.optColor(context, R.styleable.CommonTextAppearance_android_textColor)
            // The scaled size also feeds the multiplier-based line height below.
            appearanceTextSize = it.optDimension(R.styleable.CommonTextAppearance_android_textSize)?.let {
                it * if (applyTextSizeFactor) settings.textSizeFactor else 1f
            }
            appearanceLetterSpacing = it.optFloat(R.styleable.CommonTextAppearance_android_letterSpacing)
            appearanceTextAllCaps = it.optBoolean(R.styleable.CommonTextAppearance_android_textAllCaps)
            appearanceTextStyle = it.optInt(R.styleable.CommonTextAppearance_android_textStyle)
            appearanceTypeface = it.optTypeface(context, R.styleable.CommonTextAppearance_fontFamily, 0)
            appearanceLineHeight = it.optDimension(R.styleable.CommonTextAppearance_lineHeight)

            val lineSpacingMultiplier = it.optFloat(R.styleable.CommonTextAppearance_android_lineSpacingMultiplier)

            // An explicit lineHeight wins. Otherwise the text size is multiplied by
            // lineSpacingMultiplier, e.g. 16f * 1.5f = 24f. With neither, no line height is
            // applied.
            lineHeight = when {
                appearanceLineHeight != null -> appearanceLineHeight
                appearanceTextSize != null && lineSpacingMultiplier != null -> appearanceTextSize * lineSpacingMultiplier
                else -> null
            }?.roundToInt()

            // Recycle only after every attribute has been read.
            it.recycle()
        }
    }

    /**
     * [LineHeightSpan] implementation that will adjust the text position according to the custom line height, if provided
     */
    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanstartv: Int,
        v: Int,
        fm: Paint.FontMetricsInt?
    ) {
        // A local copy allows the smart cast in the null check below.
        val lineHeight = lineHeight
        if (fm != null && lineHeight != null) {
            val originalHeight = fm.descent - fm.ascent
            // This only grows lines; a smaller target leaves the metrics untouched. For example,
            // ascent -12 and descent 4 give a height of 16. A target of 24 gives ratio 1.5, so
            // ascent becomes -18 and descent becomes 6.
            if (originalHeight < lineHeight) {
                val ratio = lineHeight.toFloat() / originalHeight
                val asc = (fm.ascent * ratio).toInt()
                fm.ascent = asc
                fm.descent = asc + lineHeight
                // top and bottom only widen, so they still enclose the new ascent and descent.
                fm.top = minOf(fm.top, fm.ascent)
                fm.bottom = maxOf(fm.bottom, fm.descent)
            }
        }
    }

    /**
     * Measuring and drawing apply the same formatting, so the measured layout matches the drawn
     * glyphs.
     */
    override fun updateDrawState(ds: TextPaint) {
        applyCustomFormatting(ds)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomFormatting(paint)
    }

    fun applyCustomFormatting(paint: TextPaint) {
        appearanceTextSize?.let { paint.textSize = it }
        // The view's drawable state selects the state-specific color. defaultColor is used when no
        // entry matches.
        appearanceTextColor?.let { paint.color = it.getColorForState(view?.drawableState, it.defaultColor) }
        appearanceLetterSpacing?.let { paint.letterSpacing = it }
        appearanceTypeface?.let { paint.typeface = it }
        // This runs after the typeface is set, so the style is OR-ed onto the appearance font
        // rather than replacing it.
        appearanceTextStyle?.let {
            val tf = paint.typeface
            val style = it or tf.style
            paint.typeface = Typeface.create(tf, style)
        }

        // textAllCaps is not applied here; append applies it with toUpperCaseAppLocale
    }
}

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
