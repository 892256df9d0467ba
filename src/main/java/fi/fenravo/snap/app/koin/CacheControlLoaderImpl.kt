/*
 * Supplies AbstractDatabase with a cache policy for each kind of content, each built as a new
 * CacheControlParams.Overwrite on every call. Most kinds set no maxFresh and share
 * CacheControlParams.MAX_STALE. Only weather and weekly library data set a freshness window, and
 * stock ticker data sets neither limit.
 */
package fi.fenravo.snap.app.koin

import com.fenravo.android.time.days
import com.fenravo.android.time.minutes
import com.fenravo.android.time.seconds

import fi.hs.android.common.api.network.CacheControlParams
import fi.hs.android.database.AbstractDatabase

class CacheControlLoaderImpl : AbstractDatabase.CacheControlLoader {

	/**
	 * The policies given with a positional null set the same values as those naming maxFresh =
	 * null.
	 */
	override fun articleCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(maxFresh = null, maxStale = CacheControlParams.MAX_STALE)

	override fun commentsCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(maxFresh = null, maxStale = CacheControlParams.MAX_STALE)

	override fun userTagsCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(null, maxStale = CacheControlParams.MAX_STALE)

	override fun suggestedTagsCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(maxFresh = null, maxStale = CacheControlParams.MAX_STALE)

	override fun personalTagsCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(null, maxStale = CacheControlParams.MAX_STALE)

	override fun feedCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(maxFresh = null, maxStale = CacheControlParams.MAX_STALE)

	override fun editionPageCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(maxFresh = null, maxStale = CacheControlParams.MAX_STALE)

	override fun searchPageCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(null, maxStale = CacheControlParams.MAX_STALE)

	override fun searchAutocompleteSuggestionsCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(maxFresh = null, maxStale = CacheControlParams.MAX_STALE)

	override fun localNewsCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(null, maxStale = CacheControlParams.MAX_STALE)

	/**
	 * Forecast and today data both get a 30 minute freshness window.
	 */
	override fun weatherForecastCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(30.minutes, maxStale = CacheControlParams.MAX_STALE)

	override fun weatherTodayCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(30.minutes, maxStale = CacheControlParams.MAX_STALE)

	/**
	 * City data stays fresh for 30 days, far longer than the 30 minutes of the other weather
	 * policies.
	 */
	override fun weatherCityCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(30.days, maxStale = CacheControlParams.MAX_STALE)

	override fun libraryFavouritesCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(
			maxFresh = null,
			maxStale = CacheControlParams.MAX_STALE
		)

	/**
	 * Weekly library data is fresh for 60 seconds, while favourites above set no freshness window.
	 */
	override fun libraryWeeklyCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(maxFresh = 60.seconds, maxStale = CacheControlParams.MAX_STALE)

	/**
	 * The only policy here that also leaves maxStale null instead of using MAX_STALE.
	 */
	override fun stockTickerCacheControl(): CacheControlParams =
		CacheControlParams.Overwrite(
			maxFresh = null,
			maxStale = null
		)
}
