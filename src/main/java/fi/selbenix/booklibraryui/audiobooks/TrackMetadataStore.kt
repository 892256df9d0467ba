/*
 * Persists track and album metadata as one JSON file per guid, in two separate directories, using
 * the shared Gson instance. load reads both directories synchronously off the main thread and
 * creates them if they are absent. It returns the results as maps inside TrackLibraryMetadata.
 * Saves and deletes are only queued on backgroundExecutor, so they return before any file is
 * written or removed.
 */
package fi.selbenix.booklibraryui.audiobooks

import com.google.gson.Gson
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.GsonProvider
import java.io.File
import java.util.concurrent.Executor

/**
 * Each file name comes from the guid alone, so saving the same guid again overwrites its earlier
 * file.
 */
class TrackMetadataStore(private val trackMetadataContentsDirectory: File, private val albumMetadataContentsDirectory: File, private val backgroundExecutor: Executor) {

	private val gson: Gson = GsonProvider.defaultGson

	fun load(): TrackLibraryMetadata {
		Assertions.assertNotMainThread()
		val trackMetadataMap = mutableMapOf<Guid, Track>()
		if (!trackMetadataContentsDirectory.exists()) {
			if (!trackMetadataContentsDirectory.mkdirs()) {
				Log.warn { "Could not create track metadata dir." }
			}
		}
		if (!albumMetadataContentsDirectory.exists()) {
			if (!albumMetadataContentsDirectory.mkdirs()) {
				Log.warn { "Could not create track metadata dir." }
			}
		}
		// A null from listFiles yields an empty map instead of a failure. A file whose JSON parses
		// to null is skipped quietly, and one that throws is logged and skipped.
		for (file in trackMetadataContentsDirectory.listFiles() ?: emptyArray()) {
			val metadata = try {
				gson.fromJson(Helpers.loadStringFromDisk(file), TrackMetadata::class.java) ?: continue
			} catch (e: Exception) {
				Log.warn(e)
				continue
			}
			// The key comes from the guid inside the JSON, not from the file name. If two files
			// hold the same guid, whichever is read last wins.
			trackMetadataMap[metadata.track.guid] = metadata.track
		}
		val albumMetadataMap = mutableMapOf<Guid, Album>()
		for (file in albumMetadataContentsDirectory.listFiles() ?: emptyArray()) {
			val metadata = try {
				gson.fromJson(Helpers.loadStringFromDisk(file), AlbumMetadata::class.java) ?: continue
			} catch (e: Exception) {
				Log.warn(e)
				continue
			}
			albumMetadataMap[metadata.album.guid] = metadata.album
		}
		return TrackLibraryMetadata(trackMetadataMap, albumMetadataMap)
	}

	fun save(tracks: List<Track>) {
		backgroundExecutor.execute {
			for (track in tracks) {
				val metadata = TrackMetadata(track = track)
				val metadataString = gson.toJson(metadata)
				Helpers.saveStringToDisk(trackMetadataFile(track.guid), metadataString)
			}
		}
	}

	fun save(album: Album) {
		backgroundExecutor.execute {
			val metadata = AlbumMetadata(album = album)
			val metadataString = gson.toJson(metadata)
			Helpers.saveStringToDisk(albumMetadataFile(album.guid), metadataString)
		}
	}

	fun deleteTracks(trackGuids: List<Guid>) {
		backgroundExecutor.execute {
			for (trackGuid: Guid in trackGuids) {
				val file = trackMetadataFile(trackGuid)
				// delete also returns false when the file never existed, which here only logs a
				// warning.
				if (!file.delete()) {
					Log.warn { "Could not delete: $file" }
				}
			}
		}
	}

	fun deleteAlbum(albumGuid: Guid) {
		backgroundExecutor.execute {
			val file = albumMetadataFile(albumGuid)
			if (!file.delete()) {
				Log.warn { "Could not delete: $file" }
			}
		}
	}

	private fun trackMetadataFile(trackGuid: Guid) = File(trackMetadataContentsDirectory, "$trackGuid.json")

	private fun albumMetadataFile(albumGuid: Guid) = File(albumMetadataContentsDirectory, "$albumGuid.json")
}
