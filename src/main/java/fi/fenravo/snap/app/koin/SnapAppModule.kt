/*
 * Builds the app's dependency graph as a SnapModule with two definition blocks. The first holds
 * one shared Moshi, two network clients with separate on-disk HTTP caches, and the news and
 * edition databases. The second holds the UI-facing providers: data-binding components, image
 * utilities, build configuration and tooltips. createNetworkLoader pairs a storage that keeps
 * nothing with a NetworkHandler that forwards each request to a NetworkClient, so stored data
 * comes from that client and its HTTP cache. dataBindingComponentsProvider hands out per-edition
 * or per-article components that load pictures and route clicks.
 */
package fi.fenravo.snap.app.koin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.databinding.DataBindingComponent

import com.fenravo.android.extensions.StringJsonAdapter
import com.fenravo.android.extensions.activity
import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import com.fenravo.android.time.DurationJsonAdapter
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.seconds
import com.fenravo.snap.checkedimageview.TagPictureLoader
import com.squareup.moshi.Moshi

import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Media
import fi.hs.android.common.api.model.Picture
import fi.hs.android.common.api.network.CacheControlParams
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.NetworkMonitor
import fi.hs.android.common.api.network.PictureBaseDir
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.network.finalUrl
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DataBindingComponentsProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.databinding.PictureLoader
import fi.hs.android.common.network.NetworkClient
import fi.hs.android.common.utils.ImageUtils
import fi.hs.android.common.api.model.IssueCreator
import fi.hs.android.database.AbstractDatabase
import fi.hs.android.database.Database
import fi.hs.android.database.DummyStorage
import fi.hs.android.database.EditionDatabase
import fi.hs.android.database.MoshiObservableStorage
import fi.hs.android.database.NetworkHandler
import fi.hs.android.database.NetworkLoader
import fi.hs.android.database.boa.issueJsonAdapterFactory
import fi.hs.android.database.boa.laneItemJsonFactories
import fi.hs.android.edition.EditionBindingUtils
import fi.hs.android.news.NewsBindingUtils
import fi.hs.android.news.onArticleClickAction
import fi.hs.android.remoteconfig.remoteConfigJsonFactories
import fi.hs.android.tooltip.tooltipProvider
import fi.fenravo.snap.app.BuildConfig
import fi.fenravo.snap.app.R

import info.ljungqvist.yaol.Observable

import java.io.File
import java.io.IOException

import mu.KotlinLogging

import org.koin.android.ext.koin.androidContext

import okhttp3.CacheControl
import okhttp3.Request
import okhttp3.Response

/**
 * 128 * 1024 * 1024 = 134,217,728 bytes for the news client's "http" cache directory.
 */
private val HTTP_CACHE_SIZE_IN_BYTES = 128.getMB()

/**
 * 1024 * 1024 * 1024 = 1,073,741,824 bytes, which still fits in an Int; a value of 2048 here would
 * overflow getMB.
 */
private val HTTP_EDITION_CACHE_SIZE_IN_BYTES = 1024.getMB()

/**
 * Used only by the network handler to log exceptions thrown while issuing a request.
 */
private val logger = KotlinLogging.logger {}

/**
 * Declared with a getter, so every read of this property calls snapModule again and builds fresh
 * definitions.
 */
val snapAppModule: SnapModule
    get() = snapModule(
        {
            // One Moshi instance is shared by the network loaders, which receive it through get().
            single { createMoshi() }

            //NetworkLoader
            single { createNetworkLoader(get(), get(), get()) }

            // Network clients: news content and the larger cache of the e-paper editions
            single { NetworkClient(get(), get(), File(androidContext().cacheDir, "http"), HTTP_CACHE_SIZE_IN_BYTES) }
            single { EditionNetworkClient(get(), get(), File(androidContext().cacheDir, "edition-http"), HTTP_EDITION_CACHE_SIZE_IN_BYTES) }

            // Databases
            single<AbstractDatabase.UrlLoader> { UrlLoader(get()) }
            single<AbstractDatabase.CacheControlLoader> { CacheControlLoaderImpl() }
            // The trailing lambda resolves IssueCreator from the container each time Database
            // invokes it, not when this definition is registered.
            single { Database(get(), get(), get()) { get<IssueCreator>() } }
            // This does not reuse the NetworkLoader single. It builds a second loader on the
            // edition client, so edition data goes through the 1 GB cache while other get() calls
            // receive the news loader.
            single { EditionDatabase(createNetworkLoader(get<EditionNetworkClient>(), get(), get()), get(), get()) }
        },
        {
            // DataBindingComponentsProvider
            single { dataBindingComponentsProvider(get(), get(), get(), get(), get(), get(), get()) }

            //PictureUtils
            single { ImageUtils(get()) }

            // The provider reads its string resources from the injected Context when it is
            // created.
            single { buildConfigProvider(get()) }

            // One-time tooltips of the screens
            single { tooltipProvider(androidContext(), get(), get()) }
        }
    )

/**
 * JSON serialization utility.
 */
fun createMoshi(): Moshi {

    // Moshi consults adapters in the order they are added and uses the first match, so the issue
    // factory takes precedence over every later entry for the same type.
    val builder = Moshi.Builder()
        .add(issueJsonAdapterFactory())

    remoteConfigJsonFactories.forEach {
        builder.add(it) // for remote config
    }

    builder
        .add(StringJsonAdapter.type, StringJsonAdapter)
        .add(DurationJsonAdapter())
        .add(Timestamp.AbsoluteTimeJsonAdapter())

    laneItemJsonFactories.forEach {
        builder.add(it)
    }

    // The builder is mutated in place by each add call, so all the factories above end up in the
    // built instance.
    return builder.build()
}

/**
 * The storage keeps nothing, so a load reads as NotReady until the network has answered.
 */
fun createNetworkObservableStorage(
        moshi: Moshi,
        networkMonitor: NetworkMonitor
    ) : MoshiObservableStorage = MoshiObservableStorage(DummyStorage(), moshi, networkMonitor) { DbResult.Failure.NotReady }

/**
 * Wraps a NetworkClient so that every load and cache operation of the returned NetworkLoader goes
 * through that client. The news loader and the edition database each call this with a different
 * client.
 */
internal fun createNetworkLoader(
        networkClient: NetworkClient,
        networkMonitor: NetworkMonitor,
        moshi: Moshi
    ): NetworkLoader = NetworkLoader(
        createNetworkObservableStorage(moshi, networkMonitor),
        object : NetworkHandler {
            override fun request(
                url: FinalUrl,
                forceRefresh: Boolean,
                cacheControl: CacheControlParams,
                onFail: (String) -> Unit,
                onSuccess: (String, Long) -> Unit
            ) {
                try {
                    // Stored in the client's map under the raw URL string before the request is
                    // sent. A later request for the same URL replaces the entry.
                    networkClient.cacheControlParams[url.value] = cacheControl
                    // When forceRefresh is false, takeUnless returns the builder unchanged. When
                    // it is true, takeUnless yields null and the elvis branch adds no-cache, so
                    // OkHttp will not serve a cached response without validating it.
                    val request = Request.Builder()
                        .finalUrl(url)
                        .get()
                        .header("Accept", "application/json")
                        .let { builder ->
                            // a forced refresh bypasses the HTTP cache
                            builder.takeUnless { forceRefresh }
                                ?: builder.cacheControl(CacheControl.Builder().noCache().build())
                        }
                        .build()
                    // Both failure callbacks ignore their arguments and report the same message;
                    // only the third callback handles a response.
                    networkClient.request(
                        request,
                        { _, _ -> onFail("Could not complete request for $url") },
                        { _ -> onFail("Could not complete request for $url") },
                        { response ->
                            fun expiresAt(response: Response): Long =
                                response.receivedResponseAtMillis +
                                        response.cacheControl.maxAgeSeconds.seconds.toMilliseconds

                            // Expiry is the receive time plus max-age in milliseconds: a response
                            // received at 1,000,000 ms with max-age=60 expires at 1,060,000.
                            // OkHttp reports a missing max-age as -1, which gives 999,000. A null
                            // body is still reported as success, with "" and expiry 0.
                            response.body?.string()?.let {
                                onSuccess(it, expiresAt(response))
                            } ?: onSuccess("", 0L)
                        }
                    )
                } catch (e: Exception) {
                    // Exceptions raised while building or sending the request are caught here, so
                    // the caller still gets its onFail callback instead of an exception.
                    logger.error(e) { "Request failed for $url" }
                    onFail("Could not complete request for $url")
                }
            }

            // Drops the cached entry for this one URL only.
            override fun remove(url: FinalUrl) {
                networkClient.removeFromCache(url.value)
            }

            // Declared so that Java callers see the checked IOException that clearing the whole
            // client cache may throw.
            @Throws(IOException::class)
            override fun evictAll() {
                networkClient.evictAllFromCache()
            }
        }
    )

/**
 * Returns one provider whose two factories build DataBindingComponents: one scoped to an edition
 * and one to an article. Both share the injected analytics, settings and picture utilities.
 */
fun dataBindingComponentsProvider(
    analytics: Analytics,
    componentProvider: ComponentProvider,
    database: EditionDatabase,
    imageUtils: ImageUtils,
    remoteConfigComponent: Observable<RemoteConfig>,
    settings: Settings,
    urlUtils: UrlUtils
) : DataBindingComponentsProvider = object : DataBindingComponentsProvider {

    // Created once and reused by every article component. Edition components instead create a new
    // instance on each call.
    private val articleNewsBindingUtils = NewsBindingUtils(urlUtils) { view, data -> onArticleClickAction(view.context, analytics, data) }

    // The caller supplies how to build the gallery Intent and how to find the picture directory,
    // which is resolved against a Context and may be null.
    fun pictureLoader(
        galleryActivityIntent: (Activity, articleId: String, media: Media?) -> Intent,
        pictureBaseDir: Context.() -> PictureBaseDir?
    ) = object : PictureLoader {
        override val remoteConfigComponent: Observable<RemoteConfig> = remoteConfigComponent
        override fun loadPicture(view: ImageView, picture: Picture?) =
            updatePicture(view, picture)

        override fun loadPictureByHeight(view: ImageView, picture: Picture?) =
            updatePicture(view, picture, ImageUtils.LoadMode.BY_HEIGHT)

        override fun loadPictureFill(view: ImageView, picture: Picture?) =
            updatePicture(view, picture, ImageUtils.LoadMode.FILL)

        // The click listener is installed only when the view belongs to an Activity and articleId
        // is non-null; otherwise any existing listener is left in place.
        override fun loadGalleryPicture(view: View, media: Media?, articleId: String?) {
            val activity = view.activity
            if (activity != null && articleId != null) {
                view.setOnClickListener {
                    activity.startActivity(
                        galleryActivityIntent(activity, articleId, media)
                    )
                }
            }
        }

        // BY_WIDTH is the default mode. pictureBaseDir is evaluated anew on every load with the
        // view's own context.
        private fun updatePicture(view: ImageView, picture: Picture?,
                                  loadMode: ImageUtils.LoadMode = ImageUtils.LoadMode.BY_WIDTH) {
            imageUtils.setPicture(view, picture, pictureBaseDir(view.context), loadMode, null)
        }
    }

    override fun createForEdition(editionId: EditionId) : Any = object : DataBindingComponent {
        // The edition is looked up when this loader is created, but its value is read inside the
        // lambda on each load. Pictures therefore get a directory only once the edition has
        // loaded, and get null before that.
        override fun getPictureLoader(): PictureLoader = database.edition(editionId).let { edition ->
            pictureLoader(
                {
                    activity: Activity, articleId: String, media: Media? ->
                    componentProvider.createMediaGalleryActivityIntentForEditionArticle(activity, editionId, articleId, media?.id)
                },
                { edition.value?.pictureDir(this) }
            )
        }
        // A click opens the edition at the lane item's id and uses the stored settings.
        override fun getNewsBindingUtils(): NewsBindingUtils = NewsBindingUtils(urlUtils) { view, data -> EditionBindingUtils.onEditionClick(view, settings, editionId, data.laneItem.id) }
        override fun getTagPictureLoader(): TagPictureLoader = object : TagPictureLoader {
            override val remoteConfigComponent: Observable<RemoteConfig> = remoteConfigComponent
        }
    }

    // Each call returns a new component for this article, but all of them share
    // articleNewsBindingUtils.
    override fun createForArticle(articleId: ArticleId) : Any = object : DataBindingComponent {
        override fun getPictureLoader(): PictureLoader = pictureLoader(
            {
                // This lambda's articleId parameter shadows the ArticleId argument. The gallery
                // Intent uses the String passed by loadGalleryPicture, while the picture directory
                // on the next line uses the outer ArticleId.
                activity: Activity, articleId: String, media: Media? ->
                componentProvider.createMediaGalleryActivityIntentForNormalArticle(activity, articleId, media?.id)
            },
            { articleId.pictureDir(this) }
        )
        override fun getNewsBindingUtils(): NewsBindingUtils = articleNewsBindingUtils
        override fun getTagPictureLoader(): TagPictureLoader = object : TagPictureLoader {
            override val remoteConfigComponent: Observable<RemoteConfig> = remoteConfigComponent
        }
    }
}

/**
 * Converts megabytes to bytes.
 */
fun Int.getMB() = this * 1024 * 1024

/**
 * Both app ids are read from resources once, when the provider is built. buildType is recomputed
 * on every access.
 */
fun buildConfigProvider(context: Context) = object : BuildConfigProvider {
    override val googleAppId: String = context.getString(R.string.google_app_id)
    override val appCenterAppId: String = context.getString(R.string.appcenter_app_id)
    // Matching is exact and case-sensitive, so any other build type string maps to UNKNOWN.
    override val buildType: BuildConfigProvider.BuildType
        get() = when(BuildConfig.BUILD_TYPE) {
            "debug" -> BuildConfigProvider.BuildType.DEBUG
            "ci" -> BuildConfigProvider.BuildType.CI
            "rc" -> BuildConfigProvider.BuildType.RC
            "proto" -> BuildConfigProvider.BuildType.PROTO
            "release" -> BuildConfigProvider.BuildType.RELEASE
            else -> BuildConfigProvider.BuildType.UNKNOWN
        }
}
