package fi.selbenix.common

import android.content.Context
import android.os.StatFs
import java.io.File

private const val MIN_DISK_CACHE_SIZE = 5L * 1024 * 1024
private const val MAX_DISK_CACHE_SIZE = 50L * 1024 * 1024

/** The image cache directory under the app's cache dir, created when missing. */
internal fun cacheDir(context: Context, name: String): File =
    File(context.applicationContext.cacheDir, name).also { it.mkdirs() }

/** The directory the earlier image cache used; PicassoCronetDownloader deletes it. */
internal fun legacyCacheDir(context: Context): File = File(context.applicationContext.cacheDir, "picasso-cache")

/** 2% of the volume's space, kept between 5 and 50 MB. */
internal fun calculateDiskCacheSize(dir: File): Long {
    val size = tryCatch(false) {
        val statFs = StatFs(dir.absolutePath)
        statFs.blockCountLong * statFs.blockSizeLong / 50
    } ?: MIN_DISK_CACHE_SIZE
    return size.coerceIn(MIN_DISK_CACHE_SIZE, MAX_DISK_CACHE_SIZE)
}
