package fi.hs.android.issues

import com.fenravo.android.extensions.StringJsonAdapter
import com.fenravo.android.time.DurationJsonAdapter
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.seconds
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.common.UserAgentInterceptor
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.model.IssueCreator
import fi.hs.android.common.api.network.CacheControlParams
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.NetworkMonitor
import fi.hs.android.common.api.network.finalUrl
import fi.hs.android.common.network.NetworkClient
import fi.hs.android.database.AbstractDatabase
import fi.hs.android.database.Database
import fi.hs.android.database.DummyStorage
import fi.hs.android.database.MoshiObservableStorage
import fi.hs.android.database.NetworkHandler
import fi.hs.android.database.NetworkLoader
import fi.hs.android.database.boa.PagedLaneContent
import fi.hs.android.database.boa.issueJsonAdapterFactory
import fi.hs.android.database.boa.laneItemJsonFactories
import fi.hs.android.remoteconfig.remoteConfigJsonFactories
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable
import java.io.File
import okhttp3.CacheControl
import okhttp3.Request
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer
import testing.fake
import testing.fakeBy

/** Raw issues of the paper lanes are editions here, which are issues as they are. */
internal val editionIssueCreator = object : IssueCreator {
    override fun create(rawIssues: List<fi.hs.android.common.api.model.RawIssue>): Observable<List<Issue>> =
        immutableObservable(rawIssues.map { it as Issue })
    override fun createFacsimile(rawFacsimile: fi.hs.android.common.api.model.RawFacsimile) = null
}

/**
 * Database over the stand-in server, built as SnapAppModuleKt builds it; the URL loader fills the
 * papers, archive and paper lane templates the way UrlLoader does (unset parameters drop out).
 */
internal fun standInDatabase(): Database {
    val base = StandInServer.baseUrl()

    /** Fills a "boa:" template the way the URL loader does; parameters left unset drop out. */
    fun fill(template: String, params: Map<String, Any?>) = FinalUrl(
        params.entries.fold(template.replaceFirst(Regex("^boa(\\+authenticated)?:"), base)) { url, (k, v) ->
            if (v == null) url else url.replace(k, v.toString())
        }.replace(Regex("[?&]\\w+=\\{\\w+\\}"), "")
    )

    val urlLoader = fakeBy<AbstractDatabase.UrlLoader> { name, args ->
        when (name) {
            "papersUrl" -> immutableObservable(fill("boa:/boa/papers", mapOf()))
            "archiveUrl" -> immutableObservable(fill("boa:/boa/papers/archive", mapOf()))
            "archiveAvailabilityUrl" -> immutableObservable(fill("boa:/boa/papers/archive/{group}", mapOf("{group}" to args[0])))
            "pagedLaneContentUrl" -> (args[0] as PagedLaneContent.Filter).let { filter ->
                immutableObservable(fill(filter.paper.url, mapOf("{start}" to args[1], "{count}" to args[2],
                    "{year}" to filter.year, "{month}" to filter.month, "{day}" to filter.day)))
            }
            else -> throw UnsupportedOperationException(name)
        }
    }

    StandInServer.start()
    val moshi = Moshi.Builder().add(issueJsonAdapterFactory())
        .apply { remoteConfigJsonFactories.forEach { add(it) } }
        .add(StringJsonAdapter.type, StringJsonAdapter).add(DurationJsonAdapter()).add(Timestamp.AbsoluteTimeJsonAdapter())
        .apply { laneItemJsonFactories.forEach { add(it) } }
        .build()
    val online = fake<NetworkMonitor>("getInternetAvailableObservable" to mutableObservable(true))
    val context = RuntimeEnvironment.getApplication()
    val client = NetworkClient(fake(), UserAgentInterceptor("test"), File(context.cacheDir, "http"), 1 shl 20)
    val handler = object : NetworkHandler {
        override fun request(url: FinalUrl, avoidNetwork: Boolean, cacheControl: CacheControlParams,
                             onFailure: (String) -> Unit, onSuccess: (String, Long) -> Unit) {
            client.cacheControlParams[url.value] = cacheControl
            val request = Request.Builder().finalUrl(url).get().header("Accept", "application/json")
                .let { b -> b.takeUnless { avoidNetwork } ?: b.cacheControl(CacheControl.Builder().noCache().build()) }
                .build()
            client.request(request, { _, _ -> onFailure("Could not complete request for $url") },
                { onFailure("Could not complete request for $url") },
                { response ->
                    response.body?.string()?.let {
                        onSuccess(it, response.receivedResponseAtMillis + response.cacheControl.maxAgeSeconds.seconds.toMilliseconds)
                    } ?: onSuccess("", 0L)
                })
        }
        override fun remove(url: FinalUrl) = client.removeFromCache(url.value)
        override fun evictAll() = client.evictAllFromCache()
    }
    val storage = MoshiObservableStorage(DummyStorage(), moshi, online) { DbResult.Failure.NotReady }
    return Database(NetworkLoader(storage, handler), urlLoader, fake(
        "editionPageCacheControl" to CacheControlParams.Overwrite(null, CacheControlParams.MAX_STALE),
    )) { editionIssueCreator }
}
