/*
 * Builds the endpoint URLs that the database layer fetches, each as an Observable of FinalUrl from
 * the injected UrlUtils. Most methods pair a config template chosen by a selector lambda (the boa
 * or weather sections) with placeholder values made by pageParams. Others take the template string
 * straight from the caller. Methods typed FinalUrl? go through getUrlOptObservable and may emit
 * null, where the others may not. The class keeps no state beyond urlUtils.
 */
package fi.fenravo.snap.app.koin

import fi.hs.android.common.api.location.NamedLocation
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.network.pageParams
import fi.hs.android.common.api.network.pageParamsOfNotNull
import fi.hs.android.database.AbstractDatabase
import fi.hs.android.database.boa.PagedLaneContent
import info.ljungqvist.yaol.Observable

class UrlLoader(private val urlUtils: UrlUtils) : AbstractDatabase.UrlLoader {

    override fun articleUrl(id: String): Observable<FinalUrl> {
        // The "{id}" key names the placeholder in the boa.article template that receives the
        // article id.
        val params = pageParams("{id}" to id)
        return urlUtils.getUrlObservable(params) { boa.article }
    }

    override fun commentsUrl(id: String): Observable<FinalUrl> {
        val params = pageParams("{id}" to id)
        return urlUtils.getUrlObservable(params) { boa.comments }
    }

    /**
     * Optional endpoint, so callers must handle a null URL.
     */
    override fun userTagsUrl(): Observable<FinalUrl?> = urlUtils.getUrlOptObservable { boa.userTags }

    override fun suggestedTagsUrl(): Observable<FinalUrl?> = urlUtils.getUrlOptObservable { boa.suggestedTags }

    /**
     * The caller supplies the template instead of a config selector, and no placeholder values are
     * filled here.
     */
    override fun personalTagsUrl(urlTemplate: String): Observable<FinalUrl> = urlUtils.getUrlObservable(urlTemplate)

    override fun boaTagsUrl(tagId: String): Observable<FinalUrl?> {
        val urlParams = pageParams("{id}" to tagId)
        return urlUtils.getUrlOptObservable(urlParams) { boa.tag }
    }

    override fun searchUrl(query: String, start: Int, count: Int): Observable<FinalUrl> {
        // Mixed value types are passed here: query is a String, while start and count are Ints.
        val params = pageParams("{query}" to query, "{start}" to start, "{count}" to count)
        return urlUtils.getUrlObservable(params) { boa.search }
    }

    override fun papersUrl(): Observable<FinalUrl> = urlUtils.getUrlObservable { boa.papers }

    override fun archiveUrl(): Observable<FinalUrl> = urlUtils.getUrlObservable { boa.archive }

    /**
     * The placeholder key here is "{group}", not "{id}" as in the other single-value lookups.
     */
    override fun archiveAvailabilityUrl(group: String): Observable<FinalUrl>
        = urlUtils.getUrlObservable(pageParams("{group}" to group)) { boa.archiveAvailability }

    override fun editionUrl(editionId: String): Observable<FinalUrl> {
        val hashParams = pageParams("{id}" to editionId)
        return urlUtils.getUrlObservable(hashParams) { boa.edition }
    }

    /**
     * This overload and the next take the template from the caller. This one passes no values, and
     * the next passes a fixed set of key-value pairs.
     */
    override fun fromTemplateUrl(urlTemplate: String): Observable<FinalUrl>
        = urlUtils.getUrlObservable(urlTemplate)

    override fun fromTemplateUrl(urlTemplate: String, params: Set<Pair<String, String>>): Observable<FinalUrl>
        = urlUtils.getUrlObservable(urlTemplate, params)

    /**
     * flatMap maps each new parameter set emitted by params to a fresh URL observable, so the
     * resulting URL follows changes to the parameters.
     */
    override fun fromTemplateUrl(urlTemplate: String, params: Observable<out Set<Pair<String, String>>>): Observable<FinalUrl>
            = params.flatMap { urlUtils.getUrlObservable(urlTemplate, it) }

    /**
     * The template comes from the filter's paper url rather than a config entry. Its values go
     * through pageParamsOfNotNull instead of pageParams.
     */
    override fun pagedLaneContentUrl(filter: PagedLaneContent.Filter, start: Int, count: Int) =
            urlUtils.getUrlObservable(filter.paper.url,
                    pageParamsOfNotNull("{start}" to start,
                            "{count}" to count,
                            "{year}" to filter.year,
                            "{month}" to filter.month,
                            "{day}" to filter.day))

    /**
     * Shared by the forecast and today URLs, so both fill the coordinate placeholders the same
     * way, with the numbers turned to text by toString.
     */
    private fun weatherUrlParams(location: NamedLocation) = pageParams(
            "{latitude}" to location.latitude.toString(),
            "{longitude}" to location.longitude.toString())

    override fun weatherForecastUrl(location: NamedLocation): Observable<FinalUrl> =
            urlUtils.getUrlObservable(weatherUrlParams(location)) { weather.forecast }

    override fun weatherTodayUrl(location: NamedLocation): Observable<FinalUrl> =
            urlUtils.getUrlObservable(weatherUrlParams(location)) { weather.today }

    override fun weatherCityUrl(): Observable<FinalUrl> = urlUtils.getUrlObservable { weather.city }

    /**
     * Both library URLs are optional and may emit null.
     */
    override fun libraryFavouritesUrl(): Observable<FinalUrl?> = urlUtils.getUrlOptObservable { boa.library.favourites }

    override fun libraryWeeklyUrl(): Observable<FinalUrl?> = urlUtils.getUrlOptObservable { boa.library.weeklyBook }

    override fun searchAutocompleteSuggestionsUrl(): Observable<FinalUrl>
            = urlUtils.getUrlObservable { boa.searchAutocomplete }
}
