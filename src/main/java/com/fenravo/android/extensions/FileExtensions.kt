package com.fenravo.android.extensions

import java.io.File

/**
 * Calls [File] constructor with sub path concatenated to current file.
 */
operator fun File.plus(child: String): File {
    // The child path is resolved under this file, e.g. File("/a") + "b" gives /a/b.
    return File(this, child)
}
