/*
 * Turns a parsed SVG into an opaque bitmap for Glide: decode renders at the document's own size
 * when there is no target box or no downsample strategy, otherwise through scaleSvg, then draws
 * the picture onto a white-filled ARGB_8888 bitmap.
 */
package fi.hs.android.common.svg

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Picture
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.target.Target
import com.caverock.androidsvg.RenderOptions
import com.caverock.androidsvg.SVG
import kotlin.math.min

class SvgDecoder : ResourceDecoder<SVG, Bitmap> {

    /**
     * Accepts every SVG.
     */
    override fun handles(source: SVG, options: Options): Boolean {
        return true
    }

    override fun decode(source: SVG, width: Int, height: Int, options: Options): Resource<Bitmap> {
        val picture = if (width == Target.SIZE_ORIGINAL || height == Target.SIZE_ORIGINAL)
            source.renderToPicture()
        else
            options[DownsampleStrategy.OPTION]?.let { scaleSvg(source, it, width, height) }
                ?: source.renderToPicture()
        val bitmap = Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        // Filling white first makes transparent parts of the SVG come out white.
        canvas.drawPaint(paint)
        canvas.drawPicture(picture)
        return SimpleResource(bitmap)
    }

    fun scaleSvg(svg: SVG, downsampleStrategy: DownsampleStrategy, targetWidth: Int, targetHeight: Int): Picture {
        val viewBox = svg.documentViewBox
        val originalWidth = viewBox.width()
        val originalHeight = viewBox.height()

        // The strategy gets view box sizes truncated to Int, while the scaling below uses the
        // float sizes.
        val ratio = downsampleStrategy.getScaleFactor(
            viewBox.width().toInt(),
            viewBox.height().toInt(),
            targetWidth,
            targetHeight
        )
        val exactWidth = originalWidth * ratio
        val exactHeight = originalHeight * ratio
        // Rounds up to whole pixels, clamped to the target: a 33x10 view box into 100x100 with
        // fit-centre gives a ratio of about 3.03, an exact size of 100x30.3 and a rendered size of
        // 100x31.
        val renderWidth = min(ceilToInt(exactWidth), targetWidth)
        val renderHeight = min(ceilToInt(exactHeight), targetHeight)

        // Render size over exact size, about 1.023 for that height: the view box grows by that
        // fraction around its centre, so the extra pixel adds margin instead of stretching the
        // image; below 1 the view box shrinks and crops to the centre.
        val roundingWidthAdjust = renderWidth / exactWidth
        val roundingHeightAdjust = renderHeight / exactHeight
        return svg.renderToPicture(
            renderWidth, renderHeight, RenderOptions.create()
                .viewBox(
                    viewBox.left + (1.0f - roundingWidthAdjust) * originalWidth / 2,
                    viewBox.top + (1.0f - roundingHeightAdjust) * originalHeight / 2,
                    roundingWidthAdjust * originalWidth,
                    roundingHeightAdjust * originalHeight
                )
        )
    }
}
