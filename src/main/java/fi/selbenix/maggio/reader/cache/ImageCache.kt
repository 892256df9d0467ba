package fi.selbenix.maggio.reader.cache

import android.graphics.Bitmap
import android.util.LruCache

/** Decoded page images by key, kept up to maxBytes. */
class ImageCache(maxBytes: Int) {
    private val cache = object : LruCache<String, Bitmap>(maxBytes) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.allocationByteCount
    }

    fun get(key: String): Bitmap? = cache.get(key)

    fun put(key: String, bitmap: Bitmap) {
        cache.put(key, bitmap)
    }
}
