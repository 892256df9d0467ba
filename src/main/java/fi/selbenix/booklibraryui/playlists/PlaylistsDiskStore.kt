/*
 * Stores playlists on disk as one JSON file per playlist GUID, all in a single directory. Each
 * public method wraps its work in a Single that moves to the background scheduler for file I/O.
 * The result is then delivered on the main scheduler. Because file names come from the GUID,
 * saving a playlist with a known GUID overwrites its file, and read parses every file found in the
 * directory. Reads and writes share one Gson with a Date adapter, so dates round-trip in the same
 * format.
 */
package fi.selbenix.booklibraryui.playlists

import com.google.gson.Gson
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncDateSerializer
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.tryCatch
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single
import java.io.File
import java.util.Date

class PlaylistsDiskStore(
    private val playlistsDirectory: File,
    gson: Gson,
    private val mainScheduler: Scheduler,
    private val backgroundScheduler: Scheduler
) {

    /**
     * newBuilder copies the injected Gson's settings, so registering the Date adapter here leaves
     * the caller's instance unchanged.
     */
    private val gson: Gson = gson.newBuilder()
        .registerTypeAdapter(Date::class.java, ReadingListSyncDateSerializer())
        .create()

    fun read(): Single<Map<Guid, PlaylistResponse>> {
        return Single.just(playlistsDirectory)
            .observeOn(backgroundScheduler)
            .map {
                // listFiles returns null when the directory does not exist or cannot be listed,
                // and orEmpty turns that into an empty map instead of an error. Every file is
                // parsed, whatever its extension.
                it.listFiles().orEmpty()
                    .mapNotNull {
                        // A file whose tryCatch result is null is dropped by mapNotNull, so the
                        // read still succeeds with the remaining playlists.
                        tryCatch {
                            gson.fromJson(it.readText(), PlaylistResponse::class.java)
                        }
                    }
            }
            .map {
                mapPlaylistsByGuid(it)
            }
            .observeOn(mainScheduler)
    }

    fun save(playlist: PlaylistResponse): Single<PlaylistResponse> {
        return Single.just(playlist)
            .observeOn(backgroundScheduler)
            .map {
                // A false result from savePlaylist becomes an error on the returned Single, which
                // is still delivered on the main scheduler.
                if (!savePlaylist(it)) throw Exception("could not save playlist")
                it
            }
            .observeOn(mainScheduler)
    }

    fun save(playlists: PlaylistsResponse): Single<Map<Guid, PlaylistResponse>> {
        return Single.just(playlists)
            .observeOn(backgroundScheduler)
            .map {
                // Saving stops at the first playlist that fails
                val success = it.playlists.all { playlist -> savePlaylist(playlist) }
                // Write failures are only logged, and the Single still succeeds.
                if (success) Log.debug { "Playlists saved successfully" } else Log.warn { "Errors saving playlists" }
                // The map holds every playlist in the response, including any that were not
                // written, so disk contents can lag behind what the caller receives.
                mapPlaylistsByGuid(it.playlists)
            }
            .observeOn(mainScheduler)
    }

    /**
     * Emits false rather than an error when no file exists for that GUID or it cannot be removed.
     */
    fun delete(playlistId: Guid): Single<Boolean> {
        return Single.just(playlistId)
            .observeOn(backgroundScheduler)
            .map { playlistFile(playlistId).delete() }
            .observeOn(mainScheduler)
    }

    /**
     * A later save recreates the directory through savePlaylist.
     */
    fun clear(): Single<Boolean> {
        return Single.just(playlistsDirectory)
            .observeOn(backgroundScheduler)
            .map {
                Helpers.deleteDirectory(it)
            }
            .observeOn(mainScheduler)
    }

    /**
     * If two playlists share a GUID, the later one wins: with [A1, B, A2] the map is {A: A2, B:
     * B}.
     */
    private fun mapPlaylistsByGuid(playlists: List<PlaylistResponse>): Map<Guid, PlaylistResponse> =
        playlists.associateBy { it.guid }

    private fun savePlaylist(playlist: PlaylistResponse): Boolean {
        // The exists check comes first because mkdirs returns false for a directory that is
        // already there.
        if (!playlistsDirectory.exists() && !playlistsDirectory.mkdirs()) {
            Log.error { "Could not create playlists dir" }
            return false
        }
        return Helpers.saveStringToDisk(playlistFile(playlist.guid), gson.toJson(playlist))
    }

    /**
     * The file name is the Guid's string form plus .json, which gives one file per playlist.
     */
    private fun playlistFile(playlistId: Guid) = File(playlistsDirectory, "$playlistId.json")
}
