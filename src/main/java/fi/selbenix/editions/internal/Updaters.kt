/*
 * Wraps the appconfig download and the library sync behind completion-based calls that refresh
 * editions data.
 */
package fi.selbenix.editions.internal

import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.appconfig.AppconfigDownload
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.editions.internal.catalog.IssueCatalog
import fi.selbenix.editions.internal.service.LibrarySync

/** Downloads the editions appconfig of appId (see UrlProvider) into the store. */
internal class AppConfigUpdater(
    context: Context,
    appId: String,
    appdataNetworking: IAppdataNetworking,
    appconfigNetworking: IAppdataNetworking,
    appconfigStore: AppconfigStore,
    sharedPreferences: SharedPreferences,
    networkStateProvider: NetworkStateProvider
) {
    /**
     * The download is built once, at construction, with the appconfig URL from UrlProvider for
     * appId, and it is reused by every updateAppConfig call.
     */
    private val download = AppconfigDownload(
        UrlProvider.appconfigUrl(context, appId), appdataNetworking, appconfigNetworking,
        appconfigStore, sharedPreferences, networkStateProvider
    )

    /**
     * The EtagDownload.Result from AppconfigDownload is handed to completion unchanged.
     */
    fun updateAppConfig(completion: (EtagDownload.Result) -> Unit) = download.download(completion)
}

/** Syncs the issues list and reloads the catalog. */
internal class EditionUpdater(
    private val context: Context,
    private val librarySync: LibrarySync,
    private val issueCatalog: IssueCatalog
) {
    /**
     * The Boolean that LibrarySync gives its completion is passed straight through.
     */
    fun updateEditions(completion: (Boolean) -> Unit) = librarySync.sync(completion)
}
