/*
 * Picks a bitmap decoder by file extension. Paths ending in ".avif" go to native functions
 * declared here, and all others go to the cache package's BitmapUtils. JvmName exposes these
 * functions to Java as static methods of ExtendedFormatsBitmapUtils.
 */
@file:JvmName("ExtendedFormatsBitmapUtils")

package fi.selbenix.maggio.reader.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import fi.selbenix.common.IntSize
import fi.selbenix.maggio.reader.cache.ImageCache
import java.io.IOException

@Throws(IOException::class)
public fun decodeSizeFromBitmapFile(filePath: String): IntSize {
    if (isAvif(filePath)) {
        return decodeAVIFSize(filePath)
    }
    return fi.selbenix.maggio.reader.cache.BitmapUtils.decodeSizeFromBitmapFile(filePath)
}

public fun decodeSampledBitmapFromFile(
    filePath: String,
    reqWidth: Int,
    reqHeight: Int,
    cache: ImageCache,
    optionsTemplate: BitmapFactory.Options?
): Bitmap {
    if (isAvif(filePath)) {
        // For AVIF, only the preferred config reaches the native decoder, as its enum ordinal,
        // defaulting to RGB_565; the cache and the other template options are not used.
        val colorConfig = optionsTemplate?.inPreferredConfig ?: Bitmap.Config.RGB_565
        return decodeAVIF(filePath, reqWidth, reqHeight, colorConfig.ordinal)
    }

    return fi.selbenix.maggio.reader.cache.BitmapUtils.decodeSampledBitmapFromFile(
        filePath, reqWidth, reqHeight, cache, optionsTemplate
    )
}

public fun isAvif(filePath: String): Boolean {
    // The match is case-sensitive, so ".AVIF" takes the BitmapUtils path.
    return filePath.endsWith(".avif")
}

/**
 * Calling either external function requires a loaded native library that provides it; otherwise
 * the JVM throws UnsatisfiedLinkError.
 */
@Suppress("FunctionName")
public external fun decodeAVIF(filePath: String, width: Int, height: Int, colorConfig: Int): Bitmap

@Suppress("FunctionName")
public external fun decodeAVIFSize(filePath: String): IntSize
