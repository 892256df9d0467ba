package fi.hs.android.database

import fi.hs.android.common.api.location.NamedLocation
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.pageParamsOfNotNull
import info.ljungqvist.yaol.Observable

/**
 * The URL whose loading state AbstractDatabase.isLoading looks up. Each gives the same URL as
 * the getter it belongs to, so the key matches the load that getter starts.
 */
internal class ArticleLoadingUrl(private val articleId: String) : (AbstractDatabase.UrlLoader) -> Observable<FinalUrl> {
    override fun invoke(urlLoader: AbstractDatabase.UrlLoader): Observable<FinalUrl> = urlLoader.articleUrl(articleId)
}

internal object PapersPageLoadingUrl : (AbstractDatabase.UrlLoader) -> Observable<FinalUrl> {
    override fun invoke(urlLoader: AbstractDatabase.UrlLoader): Observable<FinalUrl> = urlLoader.papersUrl()
}

internal object ArchivePageLoadingUrl : (AbstractDatabase.UrlLoader) -> Observable<FinalUrl> {
    override fun invoke(urlLoader: AbstractDatabase.UrlLoader): Observable<FinalUrl> = urlLoader.archiveUrl()
}

/**
 * The first page of a feed, as Database.getFeed loads it with its default start and count.
 */
internal class PageLoadingUrl(private val boaUrl: String) : (AbstractDatabase.UrlLoader) -> Observable<FinalUrl> {
    override fun invoke(urlLoader: AbstractDatabase.UrlLoader): Observable<FinalUrl> =
        urlLoader.fromTemplateUrl(boaUrl, pageParamsOfNotNull("{start}" to 0, "{count}" to null))
}

internal class WeatherForecastLoadingUrl(private val location: NamedLocation) : (AbstractDatabase.UrlLoader) -> Observable<FinalUrl> {
    override fun invoke(urlLoader: AbstractDatabase.UrlLoader): Observable<FinalUrl> = urlLoader.weatherForecastUrl(location)
}

internal class WeatherTodayLoadingUrl(private val location: NamedLocation) : (AbstractDatabase.UrlLoader) -> Observable<FinalUrl> {
    override fun invoke(urlLoader: AbstractDatabase.UrlLoader): Observable<FinalUrl> = urlLoader.weatherTodayUrl(location)
}
