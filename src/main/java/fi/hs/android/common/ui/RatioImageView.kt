/*
 * Sizes an image view from a height-to-width ratio and keeps the image within the largest texture
 * dimension the device reports. That limit is computed lazily on first use, as the biggest maximum
 * pbuffer width over all EGL configs. When exactly one side is measured exactly, the other side
 * follows from the ratio. If either side would exceed the limit, the content is shrunk and centred
 * with added padding, which the next measure pass removes first.
 */
package fi.hs.android.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View.MeasureSpec.EXACTLY
import androidx.appcompat.widget.AppCompatImageView
import com.fenravo.android.toMeasureSpec
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

/**
 * Largest texture dimension supported by the device's EGL configurations, queried once.
 */
val MAX_TEXTURE_SIZE: Int by lazy {
    val egl = EGLContext.getEGL() as EGL10
    val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
    egl.eglInitialize(display, IntArray(2))
    val configCount = IntArray(1)
    // The call with a null array only fetches the config count, which sizes the array that the
    // next call fills.
    egl.eglGetConfigs(display, null, 0, configCount)
    val configs = arrayOfNulls<EGLConfig>(configCount[0])
    egl.eglGetConfigs(display, configs, configCount[0], configCount)
    val value = IntArray(1)
    var maxSize = 0
    for (config in configs) {
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, value)
        maxSize = maxOf(maxSize, value[0])
    }
    egl.eglTerminate(display)
    maxSize
}

/**
 * An ImageView that keeps an aspect ratio (height / width) when one of its dimensions is measured exactly.
 * If the resulting size exceeds [MAX_TEXTURE_SIZE], the image is shrunk and centered with extra padding.
 */
class RatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : AppCompatImageView(
    context, attrs, defStyleAttr
) {
    /**
     * The aspect ratio to use, when greater than zero.
     */
    var ratio: Double? = null
        set(value) {
            // Null, zero and negative values all clear the ratio, so onMeasure falls back to
            // default measurement.
            field = value.takeIf { it != null && it > 0 }
            requestLayout()
        }

    /**
     * Padding this view added on the last pass, per side: horizontal on left and right, vertical
     * on top and bottom.
     */
    private var extraPaddingH = 0
    private var extraPaddingV = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Removing the earlier padding keeps it from piling up across passes.
        if (extraPaddingH != 0 || extraPaddingV != 0) {
            setPadding(paddingLeft - extraPaddingH, paddingTop - extraPaddingV, paddingRight - extraPaddingH, paddingBottom - extraPaddingV)
            extraPaddingH = 0
            extraPaddingV = 0
        }
        ratio?.let {
            val ratio = it
            val widthMode = widthMeasureSpec.toMeasureSpec().mode
            val heightMode = heightMeasureSpec.toMeasureSpec().mode
            when {
                widthMode == EXACTLY && heightMode != EXACTLY -> {
                    val width = widthMeasureSpec.toMeasureSpec().size
                    val widthWithoutPadding = width - paddingStart - paddingEnd
                    val height = (widthWithoutPadding * ratio).toInt()

                    if (widthWithoutPadding > MAX_TEXTURE_SIZE || height > MAX_TEXTURE_SIZE) {
                        var targetHeight: Int
                        var targetWidth: Int

                        // The longer side is pinned to the limit, and the other side follows from
                        // the ratio. With a limit of 4096, an inner width of 5000 and a ratio of
                        // 0.5, the height would be 2500, so the width becomes 4096 and the height
                        // 2048.
                        if (widthWithoutPadding > height) {
                            targetWidth = MAX_TEXTURE_SIZE
                            targetHeight = (targetWidth * ratio).toInt()
                        } else {
                            targetHeight = MAX_TEXTURE_SIZE
                            targetWidth = (targetHeight / ratio).toInt()
                        }

                        // Half the lost width goes to each side. With the numbers above, that is
                        // (5000 - 4096) / 2 = 452.
                        val padding = (widthWithoutPadding - targetWidth) / 2
                        setPadding(paddingLeft + padding, paddingTop, paddingRight + padding, paddingBottom)
                        extraPaddingH = padding

                        // The width stays what the parent fixed, and only the height shrinks.
                        setMeasuredDimension(width, targetHeight + paddingTop + paddingBottom)
                    } else {
                        setMeasuredDimension(width, height + paddingTop + paddingBottom)
                    }
                    return
                }
                widthMode != EXACTLY && heightMode == EXACTLY -> {
                    val height = heightMeasureSpec.toMeasureSpec().size
                    val heightWithoutPadding = height - paddingTop - paddingBottom
                    val width = (heightWithoutPadding / ratio).toInt()
                    if (width > MAX_TEXTURE_SIZE || heightWithoutPadding > MAX_TEXTURE_SIZE) {
                        var targetWidth: Int
                        var targetHeight: Int

                        if (width > heightWithoutPadding) {
                            targetWidth = MAX_TEXTURE_SIZE
                            targetHeight = (targetWidth * ratio).toInt()
                        } else {
                            targetHeight = MAX_TEXTURE_SIZE
                            targetWidth = (targetHeight / ratio).toInt()
                        }

                        // Mirrors the width case by splitting the lost height between top and
                        // bottom.
                        val padding = (heightWithoutPadding - targetHeight) / 2
                        setPadding(paddingLeft, paddingTop + padding, paddingRight, paddingBottom + padding)
                        extraPaddingV = padding

                        setMeasuredDimension(targetWidth + paddingStart + paddingEnd, height)
                    } else {
                        setMeasuredDimension(width + paddingStart + paddingEnd, height)
                    }
                    return
                }
            }
        }
        // Reached with no ratio, or when both sides or neither side is exact.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
