/*
 * Keeps each book's playback position in one in-memory JSON object keyed by guid string and
 * mirrored to a file. loadPositions() must run first, off the main thread, because positions is
 * lateinit and every read and write uses it. All reads and writes run on fileSystemExecutor, and
 * read results are passed to their completion on mainThreadExecutor. Each store or remove rewrites
 * the whole file.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log

import java.io.File
import java.util.concurrent.Executor

import org.json.JSONException
import org.json.JSONObject

class PlayingPositionPersister(
    private val file: File,
    private val mainThreadExecutor: Executor,
    private val fileSystemExecutor: Executor
) {
    private lateinit var positions: JSONObject

    fun loadPositions() {
        Assertions.assertNotMainThread()
        // When nothing could be loaded, it starts with an empty object and writes it to disk at
        // once, so the file exists afterwards.
        positions = Helpers.loadJsonObject(file) ?: JSONObject().also {
            Helpers.saveStringToDisk(file, it.toString())
        }
    }

    fun readStoredPosition(guidString: String, completion: (Position?) -> Unit) {
        Log.verbose { "Reading position for guid: $guidString" }

        fileSystemExecutor.execute {
            val position = position(guidString)

            mainThreadExecutor.execute {
                completion(position)
            }
        }
    }

    /**
     * Guids without a valid stored position are left out of the map, and duplicate guids collapse
     * to one key.
     */
    fun readStoredPositions(guids: List<Guid>, completion: (Map<Guid, Position>) -> Unit) {
        Log.verbose { "Reading positions for multiple guids, count: ${guids.count()}" }

        fileSystemExecutor.execute {
            val readPositions =
                guids.mapNotNull { guid ->
                    position(guid.toString())?.let { guid to it }
                }.toMap()

            mainThreadExecutor.execute {
                completion(readPositions)
            }
        }
    }

    fun storePosition(
        guid: Guid,
        fileIndex: Int,
        positionInFile: Long,
        progress: Double
    ) {
        Log.verbose {
            val progressString = "%.2f".format(progress)
            "Saving file index $fileIndex position in file $positionInFile " +
                "(progress: $progressString) guid: $guid"
        }

        fileSystemExecutor.execute {
            try {
                // If building the JSON failed, the update and the save are skipped; put replaces
                // any earlier position for the same guid.
                val positionJson = jsonFromPosition(fileIndex, positionInFile, progress) ?: return@execute
                positions.put(guid.toString(), positionJson)

                Helpers.saveStringToDisk(file, positions.toString())
            } catch (expected: Exception) {
                Log.error(expected)
            }
        }
    }

    fun removePosition(guid: Guid) {
        Log.verbose { "Removing position for guid: $guid" }

        fileSystemExecutor.execute {
            try {
                positions.remove(guid.toString())
                Helpers.saveStringToDisk(file, positions.toString())
            } catch (expected: Exception) {
                Log.warn(expected)
            }
        }
    }

    private fun position(guidString: String): Position? {
        Assertions.assertNotMainThread()

        return try {
            // A missing key gives null here, which becomes a null position rather than an error.
            val positionJson = positions.optJSONObject(guidString)
            positionFromJson(positionJson)
        } catch (e: Exception) {
            Log.error(e)
            null
        }
    }

    companion object {
        private fun positionFromJson(positionJson: JSONObject?): Position? {
            return positionJson?.let {
                try {
                    // fileIndex and positionInFile are required, so a missing one throws
                    // JSONException and yields null; progress falls back to 0.0 when absent.
                    Position(
                        it.getInt("fileIndex"),
                        it.getLong("positionInFile"),
                        it.optDouble("progress", 0.0)
                    )
                } catch (e: JSONException) {
                    Log.error(e)
                    null
                }
            }
        }

        private fun jsonFromPosition(
            fileIndex: Int,
            positionInFile: Long,
            progress: Double
        ): JSONObject? {
            return try {
                val positionData = JSONObject()

                positionData.put("fileIndex", fileIndex)
                positionData.put("positionInFile", positionInFile)
                // org.json rejects NaN or infinite doubles with a JSONException, which turns the
                // whole result into null.
                positionData.put("progress", progress)

                positionData
            } catch (e: JSONException) {
                Log.error(e)
                null
            }
        }
    }
}
