package com.fenravo.android

import android.content.Context
import java.io.File
import java.io.FilenameFilter
import org.apache.commons.io.FileUtils

/**
 * Deletes everything in the application's data directory except the "lib" folder.
 */
fun Context.clearApplicationData() {
    // The data directory is taken as the cache directory's parent; if there is none or it doesn't
    // exist, nothing is deleted.
    cacheDir.parentFile?.let { parent ->
        parent.takeIf { it.exists() }?.listFiles(FilenameFilter { _, name -> !name.equals("lib") })?.let { children ->
            children.forEach { FileUtils.deleteQuietly(it) }
        }
    }
}
