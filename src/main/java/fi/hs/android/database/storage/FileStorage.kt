package fi.hs.android.database.storage

import com.fenravo.android.extensions.plus
import java.io.File
import java.io.IOException

class FileStorage internal constructor(
    private val listAll: () -> List<File> = { emptyList() },
    private val filename: (String) -> DirAndFilename
) : Storage<String> {

    data class DirAndFilename(val dir: File, val filename: String) {
        val file: File by lazy { dir + filename }
    }

    override fun set(id: String, data: String) = execute(id) {
        writeText(data)
    }

    override fun get(id: String, callback: (String?) -> Unit) = execute(id, callback) {
        // A missing file reads as null rather than as an error; a failed read also yields null.
        try {
            if (!exists()) null else readText()
        } catch (e: IOException) {
            logger.error(e) { "Failed to access File storage" }
            null
        }
    }

    override fun remove(id: String) = execute(id) {
        delete()
    }

    override fun removeAll() {
        executor.submit {
            listAll().forEach(File::delete)
        }
    }

    // Runs body on the executor against the file for id, creating its directory first. On
    // IOException the failure is only logged and callback is never called (get catches its own
    // read errors, so its callback always runs).
    fun <T> execute(id: String, callback: (T) -> Unit = {}, body: File.() -> T) {
        executor.submit {
            try {
                val dirAndFilename = filename(id)
                dirAndFilename.dir.mkdirs()

                callback(dirAndFilename.file.body())
            } catch (e: IOException) {
                logger.error(e) { "Failed to access File storage" }
            }
        }
    }
}
