/*
 * Checks LibraryFavouriteHandler against the StandInServer's boa favourites endpoint. It uses an
 * OkHttp-backed Network and a fake UrlUtils that resolves every URL request to the book's
 * favourite path. The handler's set call is asynchronous: each callback adds a success flag, the
 * test waits on the main looper until that many flags have arrived, and then it reads the server's
 * saved list with a direct GET to see the change.
 */
package fi.hs.android.library

import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.network.enqueue
import fi.selbenix.booklibraryui.BookLibraryController

import info.ljungqvist.yaol.immutableObservable

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import standin.server.StandInServer

import testing.awaitMain
import testing.fakeBy

/**
 * The library's reading list is the reader's boa library favourites. Marking a book saves it
 * on boa (POST), unmarking removes it (DELETE), and the saved list the server keeps follows.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryFavouriteHandlerTest {

    private val client = OkHttpClient()

    /** The network the app's NetworkClient gives, over plain OkHttp. */
    private val network = object : Network {
        // Only async is implemented, so a sync call from the handler fails the test with this
        // exception.
        override fun sync(request: Request): Network.Result = throw UnsupportedOperationException()
        // Enqueues the call on the shared client and returns this Network.
        override fun async(request: Request, callback: (result: Network.Result) -> Unit): Network =
            apply { client.newCall(request).enqueue(callback) }
    }

    /** The boa endpoints of the stand-in server, with the book id filled in. */
    private val urlUtils = fakeBy<UrlUtils> { name, args ->
        @Suppress("UNCHECKED_CAST")
        val id = (args[0] as Set<Pair<String, String>>).toMap()["{id}"]
        if (name == "getUrlOpt") FinalUrl("${StandInServer.baseUrl()}/boa/library/reader-1/favourites/$id") else null
    }

    /**
     * Blocking GET of the reader's favourites. The body is read as an object whose "books" array
     * of ids is copied into a list, and use closes the response.
     */
    private fun savedBooks(): List<String> =
        client.newCall(Request.Builder().url("${StandInServer.baseUrl()}/boa/library/reader-1/favourites").build()).execute()
            .use { response -> JSONObject(response.body!!.string()).getJSONArray("books").let { a -> (0 until a.length()).map { a.getString(it) } } }

    @Test
    fun markingAndUnmarkingABookSavesItInTheReadingList() {
        // Started inside the test, before the first savedBooks call needs the server.
        StandInServer.start()
        val handler = LibraryFavouriteHandler(BookLibraryController, immutableObservable(true),
            immutableObservable(DbResult.Failure.NotReady), network, urlUtils)
        // The book must not be saved yet, so its later presence comes from the handler's request.
        assertFalse("kirja-2002" in savedBooks())

        val results = mutableListOf<Boolean>()
        handler.set("kirja-2002", true) { results += it }
        // Callbacks arrive asynchronously, so the test waits for each one before checking the
        // server.
        awaitMain { results.size == 1 }
        assertEquals(listOf(true), results)
        assertTrue("kirja-2002" in savedBooks())

        handler.set("kirja-2002", false) { results += it }
        awaitMain { results.size == 2 }
        // Both calls report true: the add and the removal each succeeded.
        assertEquals(listOf(true, true), results)
        assertFalse("kirja-2002" in savedBooks())
    }
}
