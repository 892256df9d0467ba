/*
 * Builds the dist entitlement and download-info services from callbacks supplied by the app, and
 * stores them in process-wide holders. When the flag is on, a DistEntitlementsProvider is created
 * around a response processor that writes to shared preferences and to the publisher and alert
 * stores. That provider keeps its state in issues_authorization.json under the app files
 * directory. The download-info holder is overwritten on every call, but the entitlements holder is
 * set only when the flag is true.
 */
package fi.selbenix.editions.internal.entitlements

import android.content.Context
import android.content.SharedPreferences

import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.appconfig.EditionsDownloadInfoUrlType
import fi.selbenix.editions.internal.io.DistUrlProvider
import fi.selbenix.editions.internal.model.IssuesJsonAlertConfigurationStore
import fi.selbenix.editions.internal.model.NotificationType
import fi.selbenix.editions.internal.model.PublisherDataStore
import fi.selbenix.maggio.reader.model.VariantConfigurator

import java.io.File
import java.net.URL
import java.util.concurrent.Executor

import org.json.JSONObject

object DistEntitlementsInitializer {

    fun configure(
        publisherDataStore: PublisherDataStore?,
        issuesJsonAlertConfigurationStore: IssuesJsonAlertConfigurationStore?,
        httpAuthorizationProvider: () -> String?,
        maggioTokenProvider: () -> String?,
        onClearAuthorization: (() -> Unit)?,
        onTokenAuthorizationReceived: ((String) -> Unit)?,
        notificationTypeProvider: (() -> NotificationType?)?,
        analyticsAttributesHandler: ((JSONObject) -> Unit)?,
        iapTokenProvider: (() -> String?)?,
        appdataNetworking: IAppdataNetworking,
        jwtProvider: JwtProvider?,
        sharedPreferences: SharedPreferences,
        context: Context,
        mainThreadExecutor: Executor,
        backgroundExecutor: Executor,
        downloadInfoUrl: URL?,
        useDistEntitlementsProvider: Boolean,
    ) {
        // When the flag is false, no entitlements provider is built and the holder keeps whatever
        // it held before. Download info is then requested with a null authorization blob provider.
        val distEntitlementsProvider = if (useDistEntitlementsProvider) {
            DistEntitlementsProvider(
                authorizationTokenProvider = httpAuthorizationProvider,
                maggioTokenProvider = maggioTokenProvider,
                onAuthorizationError = onClearAuthorization,
                onAuthorizationResponse = onTokenAuthorizationReceived,
                authorizationUrl = DistUrlProvider.getAuthorizationUrl(),
                appdataNetworking = appdataNetworking,
                jwtProvider = jwtProvider,
                authorizationResponseProcessor = DistAuthorizationResponseProcessor(
                    sharedPreferences = sharedPreferences,
                    publisherDataStore = publisherDataStore,
                    issuesJsonAlertConfigurationStore = issuesJsonAlertConfigurationStore,
                    analyticsAttributesHandler = analyticsAttributesHandler,
                ),
                storeFile = File(context.filesDir, "issues_authorization.json"),
                mainThreadExecutor = mainThreadExecutor,
                backgroundThreadExecutor = backgroundExecutor,
            ).also {
                DistEntitlementsProviderHolder.distEntitlementsProvider = it
                // The refresh is skipped only when the callback returns ALERT. A missing callback
                // or a null result counts as not ALERT, so entitlements are refreshed straight
                // away.
                val shouldPresentAlerts = notificationTypeProvider?.invoke() == NotificationType.ALERT
                if (!shouldPresentAlerts) {
                    it.refreshEntitlements()
                }
            }
        } else {
            null
        }

        // A URL passed in by the caller is tagged EDITIONS. Otherwise the default URL from
        // DistUrlProvider is used and tagged DIST, so the type always matches where the URL came
        // from.
        val downloadInfoUrlType = if (downloadInfoUrl != null) EditionsDownloadInfoUrlType.EDITIONS else EditionsDownloadInfoUrlType.DIST
        DistDownloadInfoProviderHolder.downloadInfoProvider = DistDownloadInfoProvider(
            url = downloadInfoUrl ?: DistUrlProvider.getDownloadInfoUrl(),
            urlType = downloadInfoUrlType,
            appdataNetworking = appdataNetworking,
            jwtProvider = jwtProvider,
            authorizationBlobProvider = distEntitlementsProvider,
            iapTokenProvider = iapTokenProvider,
            variants = VariantConfigurator.buildPrioritizedSupportedVariantsList(context),
        )
    }
}
