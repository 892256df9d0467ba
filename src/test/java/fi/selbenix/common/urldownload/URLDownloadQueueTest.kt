/*
 * Each test hands one URLDownload to a new URLDownloadQueue, runs the main looper until the
 * listener's onCompletion has stored the outcome, and then checks that outcome and the file on
 * disk. The first test serves the file from an in-process HTTP server whose size grows after it
 * refuses a range.
 */
package fi.selbenix.common.urldownload

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.awaitMain

/** Downloads to a file through a queue of the app's download engine. */
@RunWith(RobolectricTestRunner::class)
class URLDownloadQueueTest {

    /** Downloads [url] to [file] and gives whether the download succeeded. */
    private fun download(url: URL, file: File): Boolean {
        // Stays null until onCompletion runs; awaitMain idles the main looper until it is set or
        // 15 s pass.
        var outcome: Boolean? = null
        val download = URLDownload(url, file)
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                outcome = success
            }
        })
        URLDownloadQueue("test", RuntimeEnvironment.getApplication()).queueDownload(download)
        awaitMain { outcome != null }
        return outcome!!
    }

    @Test
    fun aFileThatGrewAfterItsRangeWasRefusedIsResumedWithoutRepeatingTheLastByteOnDisk() {
        // Byte i holds i as a byte, so any byte written twice or at the wrong offset changes the
        // file.
        val remote = ByteArray(300) { it.toByte() }
        var size = 200
        // The server has 200 bytes when it refuses the resume at 200, and all 300 afterwards.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val start = exchange.requestHeaders.getFirst("Range").removePrefix("bytes=").removeSuffix("-").toInt()
                // Trace: the file holds 200 bytes, so the first request starts at 200, which is
                // not below 200; the server answers 416 and grows to 300. A second request at 200
                // gets 206 with "bytes 200-299/300" and 100 bytes.
                if (start >= size) {
                    size = remote.size
                    exchange.sendResponseHeaders(416, -1)
                } else {
                    exchange.responseHeaders.add("Content-Range", "bytes $start-${size - 1}/$size")
                    exchange.sendResponseHeaders(206, (size - start).toLong())
                    exchange.responseBody.write(remote, start, size - start)
                }
                exchange.close()
            }
            start()
        }
        // The file on disk starts as the first 200 of the 300 bytes.
        val file = File.createTempFile("paper", ".pdf").apply { writeBytes(remote.copyOf(200)) }

        val succeeded = download(URL("http://127.0.0.1:${server.address.port}/paper.pdf"), file)
        server.stop(0)
        assertTrue(succeeded)
        // This matches only if the 100 resumed bytes follow byte 199 directly.
        assertArrayEquals(remote, file.readBytes())
        file.delete()
    }

    @Test
    fun aDownloadWhoseDirectoryCannotBeMadeFails() {
        // The destination's directory would have to be made inside a regular file.
        val blocker = File.createTempFile("editions", null)
        // The parent directory 5017 would have to be made inside a regular file, so the download
        // must report failure.
        assertFalse(download(URL("http://127.0.0.1:1/paper.pdf"), File(blocker, "5017/paper.pdf")))
        blocker.delete()
    }
}
