package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import fi.selbenix.common.ExecutorPool
import java.io.File

/** Makes the blurred background of the player from the cover image, off the main thread. */
internal object Blur {
    private const val SCALE = 8
    private const val RADIUS = 4

    fun blurImage(context: Context, imageFile: File, completion: (Bitmap?) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        ExecutorPool.cpuPoolExecutor.execute {
            val result = try {
                BitmapFactory.decodeFile(imageFile.absolutePath, BitmapFactory.Options().apply { inSampleSize = SCALE })
                    ?.let { boxBlur(it) }
            } catch (e: Exception) {
                null
            }
            main.post { completion(result) }
        }
    }

    /** A box blur over the downscaled image, horizontally then vertically. */
    private fun boxBlur(source: Bitmap): Bitmap {
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        val tmp = IntArray(w * h)
        pass(pixels, tmp, w, h, 1, w)
        pass(tmp, pixels, h, w, w, 1)
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    private fun pass(src: IntArray, dst: IntArray, length: Int, lines: Int, step: Int, lineStep: Int) {
        for (line in 0 until lines) {
            val base = line * lineStep
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                for (k in maxOf(0, i - RADIUS)..minOf(length - 1, i + RADIUS)) {
                    val c = src[base + k * step]
                    a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff; n++
                }
                dst[base + i * step] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }
}
