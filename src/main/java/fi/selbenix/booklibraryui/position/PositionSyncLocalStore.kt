/*
 * Keeps the position sync state as Gson JSON in one file; saving and reading both run on the
 * file-system executor, and read hands its result back on the ui executor.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.Gson
import fi.selbenix.common.Log
import java.io.File
import java.util.concurrent.Executor

/** Saves the position sync state as JSON in a file, on the file-system executor. */
class PositionSyncLocalStore(
    private val fsExecutor: Executor,
    private val file: File,
    private val gson: Gson,
    private val uiExecutor: Executor
) {
    fun save(state: PositionSyncState) {
        fsExecutor.execute {
            try {
                // Missing parent directories are created first; any failure is only logged and the
                // save is dropped.
                file.parentFile?.mkdirs()
                file.writeText(gson.toJson(state))
            } catch (e: Exception) {
                Log.error { "Could not save position sync state: $e" }
            }
        }
    }

    fun read(completion: (PositionSyncState?) -> Unit) {
        fsExecutor.execute {
            val state = try {
                // A missing file or unparseable text gives null, and completion still runs with
                // it.
                if (file.exists()) gson.fromJson(file.readText(), PositionSyncState::class.java) else null
            } catch (e: Exception) {
                Log.error { "Could not read position sync state: $e" }
                null
            }
            uiExecutor.execute { completion(state) }
        }
    }
}
