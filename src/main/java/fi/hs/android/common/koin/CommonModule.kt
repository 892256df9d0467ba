/*
 * Koin bindings for the common part of the app, each declared as a single. The in-memory settings
 * also serve as the foreground state holder. Network access wraps the bound NetworkClient so that
 * every synchronous call ends as a Network.Result, and picture downloads take the remote config
 * observable. Constructor arguments come from get(), resolved by the parameter types of each
 * factory.
 */
package fi.hs.android.common.koin

import android.content.Context
import com.fenravo.android.koin.SnapModule
import fi.hs.android.common.PermissionProvider
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.GlimrHelper
import fi.hs.android.common.api.InForegroundStateHolder
import fi.hs.android.common.api.common.UserAgentInterceptor
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.NetworkMonitor
import fi.hs.android.common.api.network.PictureDownloader
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.network.enqueue
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.settings
import fi.hs.android.common.laneContentService.RichieTokenProviderFactory
import fi.hs.android.common.laneContentService.TokenRefresher
import fi.hs.android.common.network.NetworkClient
import fi.hs.android.common.network.getDefaultUserAgent
import fi.hs.android.common.network.networkMonitor
import fi.hs.android.common.network.pictureDownloader
import fi.hs.android.common.state.UserEntitlements
import info.ljungqvist.yaol.Observable
import okhttp3.Request
import java.io.IOException

/**
 * What fi.hs.android.common gives the other parts: settings that live in memory, permissions,
 * URLs, network access (over the [NetworkClient] the app module binds), the Richie tokens and
 * the user's entitlements.
 */
val commonModule: SnapModule
    get() = snapModule {
        single { UnpersistedSettings() }
        single<Settings> { settings(get()) }
        // Same instance as the UnpersistedSettings single, so the foreground state and the
        // in-memory settings never diverge.
        single<InForegroundStateHolder> { get<UnpersistedSettings>() }
        single { PermissionProvider(get()) }
        // it carries the definition parameters a caller passes to get.
        single<UrlUtils> { UrlUtilsDefinition(this, it) }
        single<GlimrHelper> { GlimrHelperDefinition(this, it) }
        single<NetworkMonitor> { networkMonitor(get()) }
        // The User-Agent value is computed once from the Context when this single is created.
        single { UserAgentInterceptor(get<Context>().getDefaultUserAgent()) }
        single<Network> { network(get()) }
        single<PictureDownloader> { pictureDownloader(get<Observable<RemoteConfig>>(), get()) }
        single { UserEntitlements.create(get(), get(), get()) }
        single { TokenRefresher(get(), get(), get(), get(), get()) }
        single { RichieTokenProviderFactory(get(), get(), get()) }
    }

/**
 * [Network] over the client: a response with any status is a Response, an IOException a
 * FailedRequest.
 */
private fun network(networkClient: NetworkClient): Network = object : Network {
    override fun sync(request: Request): Network.Result =
        try {
            val response = networkClient.syncRequest(request)
            // OkHttp counts 200–299 as successful; any other status still yields a Response,
            // wrapped as a Failure that keeps the response for the caller.
            if (response.isSuccessful) Network.Result.Response.Success(response, request)
            else Network.Result.Response.Failure(response, request)
        } catch (e: IOException) {
            // Only IOException becomes FailedRequest; other exceptions from the client propagate
            // to the caller.
            Network.Result.FailedRequest(request, e)
        }

    override fun async(request: Request, callback: (result: Network.Result) -> Unit): Network {
        // Hands the callback to the enqueue extension and returns this Network so calls can be
        // chained.
        networkClient.newCall(request).enqueue(callback)
        return this
    }
}
