/*
 * Builds the video player's dependency module, which Koin resolves. A PridarelEnv is assembled on
 * every request from consent flags, the advertising id, the signed-in profile and backend URLs
 * taken from resources. The Gatling repository, cast manager and shared video controls are built
 * once. The repository gets its PridarelEnv through get(), so it takes whatever the factory
 * returns at its first resolution. Both Retrofit APIs share one lazily created OkHttpClient and
 * the RxJava2 async call adapter.
 */
package fi.hs.android.video.koin

import com.fenravo.android.extensions.isTrue
import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.common.AdvertisingId
import fi.hs.android.common.advertisingId
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.video.PridarelEnvOptionsImpl
import fi.hs.android.video.R
import fi.pridarel.core.authentication.ReAuthenticationProvider
import fi.pridarel.core.authentication.data.GatlingToken
import fi.pridarel.core.authentication.data.FenravoToken
import fi.pridarel.core.base.utils.BackendProfileFactory
import fi.pridarel.core.gatling.v2.GatlingApi
import fi.pridarel.core.gatling.v2.GatlingRepository
import fi.pridarel.core.ovpauth.OVPAuthToken
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.core.player.PridarelEnvOptions
import fi.pridarel.core.player.analytics.AnalyticsApi
import fi.pridarel.core.player.config.SimpleAuthenticationState
import fi.pridarel.googlecast.casting.GoogleCastManager
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.mutableObservable
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Created on first access and then reused by every Retrofit service below, so all of them share
 * one OkHttp connection pool and dispatcher.
 */
val BasicHttpClient: OkHttpClient by lazy { OkHttpClient() }

val videoModule: SnapModule
    get() = snapModule {

        // Factory, so each request reads consent, ad id and user profile again; a built PridarelEnv
        // keeps the values it was given.
        factory<PridarelEnv> {
            val consentProvider: ConsentProvider by inject()
            val safe: Safe by inject()
            val context = androidContext()
            val options: PridarelEnvOptions = PridarelEnvOptionsImpl(context).apply {
                consentSPAD = consentProvider.spad
                consentSPAM = consentProvider.spam
                consentSPPD = consentProvider.sppd
                consentSPCX = consentProvider.spcx
                consentSPMA = consentProvider.spma
                consentPurpose1 = consentProvider.purpose1
                isOdcTargetingEnabled = safe.userProfile?.odcOptIn.isTrue()
                // Only an AdvertisingId.Set yields a real id; any other state sends the literal
                // "unknown".
                androidAdId = (advertisingId as? AdvertisingId.Set)?.id ?: "unknown"
            }
            // The hosts the app calls (Gatling, the player analytics configuration) come from
            // resources.
            val backendProfile = BackendProfileFactory.getProductionProfile().copy(
                gatlingApiUrl = context.getString(R.string.video_gatling_api_url),
                videoAnalyticsConfigUrl = context.getString(R.string.video_analytics_config_url)
            )
            // Takes the observable's current value once, so later profile changes do not reach
            // this env; with no profile the id is an empty string.
            val hashedAccountId = get<Safe>().userProfileObservable
                .map { it?.hashedAccountId ?: "" }
                .value
            // User status reported to the player analytics
            val userStatus = get<Safe>().userProfileObservable
                .map {
                    // The subscriber check must come first, because every subscriber profile is
                    // also non-null; a profile whose isSubscriber is null or false falls through
                    // to Logged_In_User.
                    when {
                        it?.subscriptionDetails?.isSubscriber == true -> "Subscribed_User"
                        it != null -> "Logged_In_User"
                        else -> "Non_Logged_In_User"
                    }
                }
                .value
            // All three tokens start empty, so the env is built before any authentication has run.
            val authenticationState = SimpleAuthenticationState(
                hashedAccountId,
                userStatus,
                GatlingToken.emptyToken,
                FenravoToken.emptyToken,
                OVPAuthToken.getEmptyToken()
            )
            // Each env gets a new AnalyticsApi instance, all on the shared client.
            val analyticsApi = createAnalyticsApi(
                baseUrl = backendProfile.videoAnalyticsConfigUrl
            )
            PridarelEnv(options, authenticationState, backendProfile, analyticsApi)
        }

        // Single, so the repository keeps the PridarelEnv resolved on first use, and later consent
        // or login changes do not reach it.
        single<GatlingRepository> {
            gatlingRepository(get())
        }

        // initialize() runs inside also, before the instance is returned, so every consumer
        // receives an initialized manager.
        single<GoogleCastManager> {
            GoogleCastManager(
                get(),
                get(),
                get(),
                ReAuthenticationProvider(),
                null,
                null
            ).also { it.initialize() }
        }

        // One shared instance, so any component that sets visibility or programName is seen by all
        // observers of the matching observable.
        single<VideoControls> {
            object : VideoControls {
                override val visibilityObservable: MutableObservable<Boolean> = mutableObservable(false)
                /**
                 * Reads and writes of this property go through visibilityObservable's value, so
                 * assigning it notifies subscribers.
                 */
                override var visibility by visibilityObservable
                override val programNameObservable: MutableObservable<String> = mutableObservable("")
                override var programName by programNameObservable
            }
        }
    }

/**
 * Builds a new GatlingApi on each call, pointed at the env's gatlingApiUrl.
 */
fun gatlingRepository(env: PridarelEnv): GatlingRepository =
    GatlingRepository(
        env.account,
        createGatlingApi(env.backendProfile.gatlingApiUrl),
        env.options,
        env.backendProfile,
        ReAuthenticationProvider(),
        "ruutu"
    )

/**
 * Retrofit.Builder.baseUrl throws if the URL is malformed, or if it has path segments and does not
 * end with a slash.
 */
fun createGatlingApi(baseUrl: String): GatlingApi {
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(BasicHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .build()
        .create(GatlingApi::class.java)
}

/**
 * Same setup as createGatlingApi; only the service interface differs.
 */
fun createAnalyticsApi(baseUrl: String): AnalyticsApi {
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(BasicHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .build()
        .create(AnalyticsApi::class.java)
}
