/*
 * Base of the data layer. It holds a network loader and two pluggable lookups: one gives
 * cache-control parameters for each kind of content, the other gives an observable final URL for
 * each resource. isLoading joins them. It resolves a URL through the URL lookup and watches
 * whether the network loader's collection of loading URLs contains it. The flag therefore follows
 * both URL changes and load progress.
 */
package fi.hs.android.database

import fi.hs.android.common.api.location.NamedLocation
import fi.hs.android.common.api.network.CacheControlParams
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.database.boa.PagedLaneContent
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

abstract class AbstractDatabase(
        internal val networkLoader: NetworkLoader,
        protected val urlLoader: UrlLoader,
        protected val cacheControlLoader: CacheControlLoader
) {

    interface CacheControlLoader {
        fun libraryFavouritesCacheControl(): CacheControlParams
        fun libraryWeeklyCacheControl(): CacheControlParams
        fun feedCacheControl(): CacheControlParams
        fun editionPageCacheControl(): CacheControlParams
        fun articleCacheControl(): CacheControlParams
        fun searchPageCacheControl(): CacheControlParams
        fun searchAutocompleteSuggestionsCacheControl(): CacheControlParams
        fun commentsCacheControl(): CacheControlParams
        fun localNewsCacheControl(): CacheControlParams
        fun stockTickerCacheControl(): CacheControlParams
        fun weatherForecastCacheControl(): CacheControlParams
        fun weatherTodayCacheControl(): CacheControlParams
        fun weatherCityCacheControl(): CacheControlParams
        fun userTagsCacheControl(): CacheControlParams
        fun personalTagsCacheControl(): CacheControlParams
        fun suggestedTagsCacheControl(): CacheControlParams
    }

    interface UrlLoader {
        fun articleUrl(articleId: String): Observable<FinalUrl>
        fun pagedLaneContentUrl(filter: PagedLaneContent.Filter, offset: Int, limit: Int): Observable<FinalUrl>
        fun papersUrl(): Observable<FinalUrl>
        fun archiveUrl(): Observable<FinalUrl>
        fun editionUrl(edition: String): Observable<FinalUrl>
        fun archiveAvailabilityUrl(group: String): Observable<FinalUrl>
        fun commentsUrl(id: String): Observable<FinalUrl>
        fun searchUrl(query: String, start: Int, pageSize: Int): Observable<FinalUrl>
        fun weatherForecastUrl(location: NamedLocation): Observable<FinalUrl>
        fun weatherTodayUrl(location: NamedLocation): Observable<FinalUrl>
        fun weatherCityUrl(): Observable<FinalUrl>
        /**
         * The nullable lookups may have no URL to give; subclasses turn a null into a NoUrl
         * failure, and isLoading reports false for it.
         */
        fun userTagsUrl(): Observable<FinalUrl?>
        fun personalTagsUrl(urlTemplate: String): Observable<FinalUrl>
        fun suggestedTagsUrl(): Observable<FinalUrl?>
        fun libraryFavouritesUrl(): Observable<FinalUrl?>
        fun libraryWeeklyUrl(): Observable<FinalUrl?>
        fun searchAutocompleteSuggestionsUrl(): Observable<FinalUrl>
        fun boaTagsUrl(tag: String): Observable<FinalUrl?>
        /**
         * Three template forms: template only, a fixed parameter set, or an observable parameter
         * set so the URL can follow changing values, as getLocalNews does.
         */
        fun fromTemplateUrl(template: String): Observable<FinalUrl>
        fun fromTemplateUrl(template: String, params: Set<Pair<String, String>>): Observable<FinalUrl>
        fun fromTemplateUrl(template: String, params: Observable<Set<Pair<String, String>>>): Observable<FinalUrl>
    }

    /**
     * flatMap switches to a new membership check on each URL emission. A null URL yields a
     * constant false, so a resource without a URL never reports loading. Example: the selector
     * emits X while X is among the loading URLs, giving true, then false once X leaves that
     * collection.
     */
    fun isLoading(getUrl: UrlLoader.() -> Observable<FinalUrl?>): Observable<Boolean> = urlLoader.getUrl().flatMap {
        it?.let { url ->
            networkLoader.urlsLoadingObservable.map { it.contains(url) }
        } ?: immutableObservable(false)
    }

    /**
     * Clears only what networkLoader.evictAll removes; no other state lives in this class.
     */
    fun deleteAll() {
        networkLoader.evictAll()
    }
}
