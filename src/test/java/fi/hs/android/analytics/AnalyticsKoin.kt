/*
 * Provides the Koin graph that the analytics and advertising tests run against, and reads back
 * what StandInServer has recorded. start launches the server on every call, then returns a global
 * Koin that is already running. If none is running, it starts one from six library modules plus
 * local bindings for Moshi, NetworkClient, BuildConfigProvider, LinkPulse and AdFactoryProvider,
 * and records that it owns that graph. stop ends Koin only when start created it, so a graph the
 * application started is left alone. reports turns the server's ua report into request counts per
 * path.
 */
package fi.hs.android.analytics

import com.fenravo.android.extensions.StringJsonAdapter
import com.fenravo.android.time.DurationJsonAdapter
import com.fenravo.android.time.Timestamp
import com.squareup.moshi.Moshi
import fi.hs.android.analytics.koin.analyticsModule
import fi.hs.android.appnexus.adFactoryProvider
import fi.hs.android.appnexus.koin.appNexusModule
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.AdFactoryProvider
import fi.hs.android.common.api.analytics.LinkPulse
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.koin.commonModule
import fi.hs.android.common.network.NetworkClient
import fi.hs.android.consent.koin.consentModule
import fi.hs.android.database.boa.issueJsonAdapterFactory
import fi.hs.android.database.boa.laneItemJsonFactories
import fi.hs.android.linkpulse.linkPulse
import fi.hs.android.remoteconfig.koin.remoteConfigModule
import fi.hs.android.remoteconfig.remoteConfigJsonFactories
import fi.hs.android.safe.koin.safeModule
import java.io.File
import java.net.URL
import org.json.JSONObject
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer

/**
 * The Koin graph analytics runs in. Once the application starts Koin itself, its graph is used;
 * until then the real modules of the parts analytics needs are started here, with what the app
 * module and the brand module bind (not compiled yet) bound the way they bind it.
 */
object AnalyticsKoin {
    /**
     * The first set passed to adFactoryProvider; the second set argument is passed empty.
     */
    private val articleAdLayoutFilters = setOf(
        Article.LayoutModel.ARTICLE_LAYOUT_ADVERT,
        Article.LayoutModel.ARTICLE_LAYOUT_TOTALHTML,
        Article.LayoutModel.ARTICLE_LAYOUT_XXL,
        Article.LayoutModel.ARTICLE_LAYOUT_XL_PICTURE_TOP,
        Article.LayoutModel.ARTICLE_LAYOUT_XL_TITLE_TOP
    )

    /**
     * True only between a start that created the graph and the next stop; this keeps stop from
     * tearing down a graph started elsewhere.
     */
    private var ownKoin = false

    fun start(): Koin {
        // Called before the early return, so a reused graph gets the server as well.
        StandInServer.start()
        val running = GlobalContext.getOrNull()
        // A reused graph keeps its own bindings and none of the bindings below take effect;
        // ownKoin stays false.
        if (running != null) return running
        ownKoin = true
        val app = RuntimeEnvironment.getApplication()
        val appParts = module {
            single {
                // One shared Moshi with the issue, remote-config, string, duration, timestamp and
                // lane-item adapters. Tests resolve it to parse server JSON into ArticleModel and
                // FeedModel.
                Moshi.Builder().add(issueJsonAdapterFactory())
                    .apply { remoteConfigJsonFactories.forEach { add(it) } }
                    .add(StringJsonAdapter.type, StringJsonAdapter).add(DurationJsonAdapter())
                    .add(Timestamp.AbsoluteTimeJsonAdapter())
                    .apply { laneItemJsonFactories.forEach { add(it) } }
                    .build()
            }
            // Its cache directory is "http" under the app's cache dir, and its last argument is 1
            // shl 20, that is 1,048,576. The other two arguments come from the graph.
            single { NetworkClient(get(), get(), File(androidContext().cacheDir, "http"), 1 shl 20) }
            // Fixed DEBUG build type with "test" as both app ids.
            single<BuildConfigProvider> {
                object : BuildConfigProvider {
                    override val buildType = BuildConfigProvider.BuildType.DEBUG
                    override val googleAppId = "test"
                    override val appCenterAppId = "test"
                }
            }
            single<LinkPulse> { linkPulse(androidContext(), get()) }
            // The brand's ad factory (com.fenravo.snap.aluemedia.koin), with its article layout filters.
            single<AdFactoryProvider> {
                adFactoryProvider(get(), articleAdLayoutFilters, emptySet(), get(), get(), get(), get(), get())
            }
        }
        // Each library entry contributes its module property, and the local module goes last in
        // the list.
        return startKoin {
            androidContext(app)
            modules(listOf(analyticsModule, appNexusModule, commonModule, consentModule, remoteConfigModule, safeModule)
                .map { it.module } + appParts)
        }.koin
    }

    fun stop() {
        // A graph that start only reused is never stopped here.
        if (ownKoin) stopKoin()
        ownKoin = false
    }

    /** What the stand-in server has recorded: requests per backend path, e.g. "ua/pageview". */
    fun reports(): Map<String, Int> {
        // Reads the JSON object at the server's /ua/reports and maps every key to its int. For
        // example, {"ua/pageview": 2} gives "ua/pageview" to 2, and a path never requested is
        // absent.
        val json = JSONObject(URL(StandInServer.baseUrl() + "/ua/reports").readText())
        return json.keys().asSequence().associateWith { json.getInt(it) }
    }
}
