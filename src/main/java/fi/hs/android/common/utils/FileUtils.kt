package fi.hs.android.common.utils

import java.io.File
import java.io.IOException
import java.io.InputStream

object FileUtils {

    /**
     * Copies the stream into the file through a temporary file beside it, so a failed copy never
     * leaves a partial file. True when the file was written.
     */
    fun writeToFile(inputStream: InputStream, file: File): Boolean {
        val temp = File(file.parentFile, "${file.name}.tmp")
        return try {
            file.parentFile?.mkdirs()
            temp.outputStream().use { inputStream.copyTo(it) }
            (temp.renameTo(file) || (file.delete() && temp.renameTo(file)))
        } catch (e: IOException) {
            false
        } finally {
            temp.delete()
        }
    }
}
