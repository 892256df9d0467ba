package fi.selbenix.maggio.reader.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import fi.selbenix.common.IntSize
import java.io.IOException

object BitmapUtils {
    /** The pixel size of an image file, read without decoding it. */
    @JvmStatic
    @Throws(IOException::class)
    fun decodeSizeFromBitmapFile(filePath: String): IntSize {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(filePath, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) throw IOException("Not an image: $filePath")
        return IntSize(options.outWidth, options.outHeight)
    }

    /**
     * Decodes the image at the largest power-of-two reduction that still covers reqWidth x
     * reqHeight; results are cached by path and size.
     */
    @JvmStatic
    fun decodeSampledBitmapFromFile(
        filePath: String,
        reqWidth: Int,
        reqHeight: Int,
        cache: ImageCache,
        optionsTemplate: BitmapFactory.Options?
    ): Bitmap {
        val key = "$filePath@${reqWidth}x$reqHeight"
        cache.get(key)?.let { return it }
        val size = decodeSizeFromBitmapFile(filePath)
        var sampleSize = 1
        while (size.width / (sampleSize * 2) >= reqWidth && size.height / (sampleSize * 2) >= reqHeight) sampleSize *= 2
        val options = BitmapFactory.Options().apply {
            inPreferredConfig = optionsTemplate?.inPreferredConfig ?: Bitmap.Config.RGB_565
            inSampleSize = sampleSize
        }
        val bitmap = BitmapFactory.decodeFile(filePath, options) ?: throw IOException("Could not decode $filePath")
        cache.put(key, bitmap)
        return bitmap
    }
}
