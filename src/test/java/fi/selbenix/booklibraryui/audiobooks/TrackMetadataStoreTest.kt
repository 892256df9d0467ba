package fi.selbenix.booklibraryui.audiobooks

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An empty track or album metadata file is skipped and the offline audiobooks' load still completes. */
@RunWith(RobolectricTestRunner::class)
class TrackMetadataStoreTest {

    @Test
    fun anEmptyMetadataFileIsSkippedWithoutFailingTheLoad() {
        val dir = Files.createTempDirectory("tracks").toFile()
        val tracks = File(dir, "tracks").apply { mkdirs(); File(this, "empty.json").createNewFile() }
        val albums = File(dir, "albums").apply { mkdirs(); File(this, "empty.json").createNewFile() }
        var loaded: TrackLibraryMetadata? = null
        // load() runs off the main thread, as the library's loader calls it
        Thread { loaded = TrackMetadataStore(tracks, albums) { it.run() }.load() }.apply { start(); join() }
        assertEquals(0, loaded!!.tracks.size + loaded!!.albums.size)
        dir.deleteRecursively()
    }
}
