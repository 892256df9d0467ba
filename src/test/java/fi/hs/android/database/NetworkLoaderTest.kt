/*
 * Wires Database and NetworkLoader to a handler that performs no network work and only records
 * each request's forceRefresh flag and callbacks. Tests complete or fail those requests by hand
 * and watch the feed result and the loading flag change. The url loader returns its first argument
 * unchanged, so the feed string itself is the URL. The connectivity flag is a mutable observable,
 * so a test can switch the internet off and on.
 */
package fi.hs.android.database

import com.squareup.moshi.Moshi
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.network.CacheControlParams
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.NetworkMonitor
import fi.hs.android.database.boa.laneItemJsonFactories
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.fake
import testing.fakeBy

/** How Database and NetworkLoader turn requests into results: failures, parsing, reloads, locks, retry on reconnect. */
@RunWith(RobolectricTestRunner::class)
class NetworkLoaderTest {

    /**
     * Holds one recorded request so a test can later answer it through fail or succeed.
     */
    private class Call(val forceRefresh: Boolean, val fail: (String) -> Unit, val succeed: (String, Long) -> Unit)

    private val calls = mutableListOf<Call>()
    private val internet = mutableObservable(true)
    private val handler = object : NetworkHandler {
        override fun request(url: FinalUrl, forceRefresh: Boolean, cacheControl: CacheControlParams,
                             onFailure: (String) -> Unit, onSuccess: (String, Long) -> Unit) {
            calls += Call(forceRefresh, onFailure, onSuccess)
        }
        /**
         * Cache removal does nothing here, because there is no cache behind this handler.
         */
        override fun remove(url: FinalUrl) = Unit
        override fun evictAll() = Unit
    }
    /**
     * Feed cache control is Overwrite(null, null), and the trailing lambda supplies a fake.
     */
    private val database = Database(
        NetworkLoader(
            MoshiObservableStorage(DummyStorage(), Moshi.Builder().apply { laneItemJsonFactories.forEach { add(it) } }.build(),
                fake<NetworkMonitor>("getInternetAvailableObservable" to internet)) { DbResult.Failure.NotReady },
            handler),
        fakeBy { _, args -> immutableObservable(FinalUrl(args[0] as String)) },
        fake("feedCacheControl" to CacheControlParams.Overwrite(null, null)),
    ) { fake() }

    private val feed = database.getFeed("http://127.0.0.1/feed")
    private val loading = database.isFeedLoading("http://127.0.0.1/feed")

    @Test
    fun aFailedRequestIsANetworkErrorAndItsReloadAsksAgain() {
        // The result stays NotReady until the recorded request is answered.
        assertEquals(DbResult.Failure.NotReady, feed.value)
        assertEquals(1, calls.size)
        assertTrue(loading.value)

        database.getFeed("http://127.0.0.1/feed").value // a second load while the first runs is skipped
        assertEquals(1, calls.size)

        calls[0].fail("offline")
        val error = feed.value as DbResult.Failure.NetworkError
        assertEquals("offline", error.message)
        assertEquals(false, loading.value)

        // The first request is sent without forceRefresh, and the reload sends the second with it.
        error.reload(true)
        assertEquals(listOf(false, true), calls.map { it.forceRefresh })
    }

    @Test
    fun aSuccessIsParsedAndLaterLoadsForceRefresh() {
        feed.value
        // "next": 20 in the JSON is parsed into Feed.next = 20.
        calls[0].succeed("""{"laneItems": [], "next": 20}""", 0L)
        assertEquals(20, ((feed.value as DbResult.Success<Feed>).value.next))

        // Even reload(false) records forceRefresh true, because once the feed has loaded, later
        // loads force a refresh.
        feed.value.reload(false)
        assertEquals(listOf(false, true), calls.map { it.forceRefresh })
        // "{" is truncated JSON, so parsing fails and the result becomes ParseError rather than a
        // network error.
        calls[1].succeed("{", 0L)
        assertTrue(feed.value is DbResult.Failure.ParseError)
    }

    @Test
    fun networkErrorsAreRetriedWhenTheInternetComesBack() {
        feed.value
        calls[0].fail("offline")
        // The flag is first set to false so that it changes from off to on. That change is what
        // starts the second request for the failed feed.
        internet.value = false
        internet.value = true
        assertEquals(2, calls.size)
        calls[1].succeed("""{"laneItems": []}""", 0L)
        assertTrue(feed.value is DbResult.Success)
    }
}
