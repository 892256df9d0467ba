/*
 * Builds a Database the way the app builds it, but points its NetworkClient at StandInServer, then
 * loads feeds and one article and checks them against the server's own articles.json. A request
 * flows from getFeed or getArticleInternal to urlLoader, which turns the "boa:" template into a
 * FinalUrl. It then passes through NetworkLoader to the handler below and the NetworkClient. The
 * response body comes back with an expiry time, and the storage parses it with Moshi. The database
 * is lazy, so the server starts only when a test first touches it, and await blocks on the main
 * looper until the result leaves NotReady.
 */
package fi.hs.android.database

import com.fenravo.android.extensions.StringJsonAdapter
import com.fenravo.android.time.DurationJsonAdapter
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.seconds
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.common.UserAgentInterceptor
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.common.api.network.CacheControlParams
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.NetworkMonitor
import fi.hs.android.common.api.network.finalUrl
import fi.hs.android.common.network.NetworkClient
import fi.hs.android.database.boa.issueJsonAdapterFactory
import fi.hs.android.database.boa.laneItemJsonFactories
import fi.hs.android.remoteconfig.remoteConfigJsonFactories
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable
import java.io.File
import okhttp3.CacheControl
import okhttp3.Request
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer
import testing.awaitMain
import testing.fake
import testing.fakeBy

/**
 * The feed of a page and one article, through Database built as SnapAppModule builds it (its
 * Moshi, NetworkLoader over the real NetworkClient, MoshiObservableStorage over DummyStorage).
 * The URL loader below turns "boa:" templates into stand-in server URLs the way TemplateUrlHandler does.
 */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    /**
     * Every "boa:" or "boa+authenticated:" prefix is replaced by this base, so all requests go to
     * the local server.
     */
    private val base = StandInServer.baseUrl()

    /**
     * Steps: swap the leading scheme for base, replace each key literally by its value in set
     * order, then drop any leftover "{...}" placeholder. Example:
     * "boa:/boa/feed/uusimmat?start={start}&count={count}" with no params gives base +
     * "/boa/feed/uusimmat?start=&count=".
     */
    private fun fill(template: String, params: Set<Pair<String, String>>) = FinalUrl(
        params.fold(template.replaceFirst(Regex("^boa(\\+authenticated)?:"), base)) { url, (k, v) -> url.replace(k, v) }
            .replace(Regex("\\{.*?\\}"), "")
    )

    /**
     * fakeBy answers calls by method name, and any other lookup throws, so an unexpected URL
     * request fails the test loudly. articleUrl with "2000001" yields base +
     * "/boa/article/2000001", and fromTemplateUrl treats a missing or null second argument as no
     * params.
     */
    private val urlLoader = fakeBy<AbstractDatabase.UrlLoader> { name, args ->
        @Suppress("UNCHECKED_CAST")
        when (name) {
            "articleUrl" -> immutableObservable(fill("boa+authenticated:/boa/article/{id}", setOf("{id}" to args[0] as String)))
            "fromTemplateUrl" -> immutableObservable(fill(args[0] as String, args.getOrNull(1) as Set<Pair<String, String>>? ?: setOf()))
            else -> throw UnsupportedOperationException(name)
        }
    }

    private val database: Database by lazy {
        StandInServer.start()
        // Moshi asks adapters and factories in the order they are added, so this order decides
        // which one handles a type that several could match.
        val moshi = Moshi.Builder().add(issueJsonAdapterFactory())
            .apply { remoteConfigJsonFactories.forEach { add(it) } }
            .add(StringJsonAdapter.type, StringJsonAdapter).add(DurationJsonAdapter()).add(Timestamp.AbsoluteTimeJsonAdapter())
            .apply { laneItemJsonFactories.forEach { add(it) } }
            .build()
        // Connectivity always reads as available, so storage never holds a load back waiting for
        // the network.
        val online = fake<NetworkMonitor>("getInternetAvailableObservable" to mutableObservable(true))
        val context = RuntimeEnvironment.getApplication()
        val client = NetworkClient(fake(), UserAgentInterceptor("test"), File(context.cacheDir, "http"), 1 shl 20)
        val handler = object : NetworkHandler {
            // Stores the cache parameters under the URL string before sending the request, so the
            // client can look them up when the response arrives.
            override fun request(url: FinalUrl, forceRefresh: Boolean, cacheControl: CacheControlParams,
                                 onFailure: (String) -> Unit, onSuccess: (String, Long) -> Unit) {
                client.cacheControlParams[url.value] = cacheControl
                // takeUnless keeps the builder unchanged for a normal load. On forceRefresh it
                // yields null, and the elvis branch adds a no-cache header, so OkHttp must
                // revalidate instead of serving the cached copy.
                val request = Request.Builder().finalUrl(url).get().header("Accept", "application/json")
                    .let { b -> b.takeUnless { forceRefresh } ?: b.cacheControl(CacheControl.Builder().noCache().build()) }
                    .build()
                // Both failure paths report the same message, and the first one ignores its two
                // arguments.
                client.request(request, { _, _ -> onFailure("Could not complete request for $url") },
                    { onFailure("Could not complete request for $url") },
                    { response ->
                        response.body?.string()?.let {
                            // The expiry is the receive time in ms plus max-age converted to ms.
                            // For example, received at 1,000,000 with max-age 60 gives 1,060,000.
                            // A null body is reported as success with "" and 0.
                            onSuccess(it, response.receivedResponseAtMillis + response.cacheControl.maxAgeSeconds.seconds.toMilliseconds)
                        } ?: onSuccess("", 0L)
                    })
            }
            // Both cache operations go straight to the client's HTTP cache.
            override fun remove(url: FinalUrl) = client.removeFromCache(url.value)
            override fun evictAll() = client.evictAllFromCache()
        }
        // The lambda supplies the NotReady value that storage reports before data arrives, which
        // is the value await waits past.
        val storage = MoshiObservableStorage(DummyStorage(), moshi, online) { DbResult.Failure.NotReady }
        // The fake config gives feeds and articles Overwrite(null, MAX_STALE) cache control.
        Database(NetworkLoader(storage, handler), urlLoader, fake(
            "feedCacheControl" to CacheControlParams.Overwrite(null, CacheControlParams.MAX_STALE),
            "articleCacheControl" to CacheControlParams.Overwrite(null, CacheControlParams.MAX_STALE),
        )) { fake() }
    }

    /**
     * Any result other than Success, such as a network or parse error, fails with an
     * AssertionError that shows the value.
     */
    private fun <T> Observable<DbResult<T>>.await(): T {
        awaitMain { value != DbResult.Failure.NotReady }
        return (value as? DbResult.Success<T> ?: throw AssertionError("got $value")).value
    }

    /**
     * The file's directory comes from the "stubs.data.dir" system property. The JSONArray is
     * unpacked into a list of objects.
     */
    private val serverArticles by lazy {
        JSONArray(File(System.getProperty("stubs.data.dir"), "articles.json").readText())
            .let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
    }

    @Test
    fun latestNewsPageFeedComesFromTheServerNewestFirst() {
        val teasers = database.getFeed("boa:/boa/feed/uusimmat?start={start}&count={count}").await()
            .items.filterIsInstance<Teaser>()
        // Sorts by comparing the "published" strings, so the expected order is plain string order.
        val newestFirst = serverArticles.sortedByDescending { it.getString("published") }
        assertEquals(newestFirst.map { it.getString("id") }, teasers.map { it.id })
        assertEquals(newestFirst.map { it.getString("title") }, teasers.map { it.mainHeader })
    }

    @Test
    fun frontPageFeedAndItsFirstArticleComeFromTheServer() {
        val teasers = database.getFeed("boa:/boa/feed/etusivu?start={start}&count={count}").await()
            .items.filterIsInstance<Teaser>()
        // The front page has a fixed server order, not a date order.
        assertEquals(listOf("2000001", "2000002", "2000004", "2000007", "2000003"), teasers.map { it.id })

        // The article goes through the articleUrl path, and !! fails the test if the parsed
        // article is null.
        val article = database.getArticleInternal(teasers.first().id).await()!!
        val expected = serverArticles.first { it.getString("id") == "2000001" }
        assertEquals(expected.getString("title"), article.mainHeader)
        assertEquals(expected.getString("ingress"), article.ingress)
    }
}
