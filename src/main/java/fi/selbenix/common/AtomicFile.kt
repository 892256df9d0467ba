package fi.selbenix.common

import java.io.File
import java.io.FileOutputStream

/**
 * Writes a file all at once: data goes to a new copy and replaces the old file only on
 * finishWrite; failWrite drops the copy and leaves the old file as it was.
 */
class AtomicFile(file: File) {
    private val atomicFile = android.util.AtomicFile(file)

    fun startWrite(): FileOutputStream = atomicFile.startWrite()

    fun finishWrite(output: FileOutputStream?) = atomicFile.finishWrite(output)

    fun failWrite(output: FileOutputStream?) = atomicFile.failWrite(output)
}
