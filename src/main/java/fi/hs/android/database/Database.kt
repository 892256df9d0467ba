/*
 * Turns each remote resource into an observable DbResult. A URL comes from the URL lookup, and
 * null becomes Failure.NoUrl. Otherwise the network loader's storage supplies a typed observable
 * keyed by that URL, whose reload callback goes back to networkLoader.load, and a non-forced load
 * starts at once. Some getters then convert raw models with dbMap mappers or a second flatMap.
 * Top-level helpers chain results, defer each next step to the UI thread, and run a callback once
 * a result stops being NotReady, keeping those subscriptions in a module-level list. The loading
 * flags reuse isLoading with URL selectors.
 */
package fi.hs.android.database

import com.fenravo.android.runInUi
import com.fenravo.android.sync
import com.google.gson.reflect.TypeToken
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.dbMap
import fi.hs.android.common.api.db.reload
import fi.hs.android.common.api.db.toOption
import fi.hs.android.common.api.location.NamedLocation
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.model.IssueCreator
import fi.hs.android.common.api.model.Quote
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.pageParamsOfNotNull
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.database.boa.ArchiveAvailability
import fi.hs.android.database.boa.ArchiveAvailabilityRaw
import fi.hs.android.database.boa.ArticleModel
import fi.hs.android.database.boa.CommentsModel
import fi.hs.android.database.boa.FavouriteBooks
import fi.hs.android.database.boa.FeedModel
import fi.hs.android.database.boa.LocalNews
import fi.hs.android.database.boa.NamedLocationModel
import fi.hs.android.database.boa.PagedLaneContent
import fi.hs.android.database.boa.PagedLaneContentRaw
import fi.hs.android.database.boa.Papers
import fi.hs.android.database.boa.PapersArchive
import fi.hs.android.database.boa.PapersRaw
import fi.hs.android.database.boa.QuoteModel
import fi.hs.android.database.boa.SearchAutocompleteSuggestions
import fi.hs.android.database.boa.TagLane
import fi.hs.android.database.boa.TagListWrapper
import fi.hs.android.database.boa.UserTags
import fi.hs.android.database.boa.WeatherForecasts
import fi.hs.android.database.boa.WeatherForecastsAndLocation
import fi.hs.android.database.boa.WeeklyBook
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.flatten
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable

// Triggers a reload and blocks until loading has finished, returning the current result
fun <T> Observable<DbResult<T>>.waitForUpdate(isLoading: Observable<Boolean>): DbResult<T> = sync("DbEntry.waitForUpdate") {
    // Runs inside sync so the calling thread waits; reload(false) requests a non-forced reload
    // before the loading flag is watched.
    reload(false)
    // The callback returns true, which ends the watch, on the first false loading value, and hands
    // this observable's value at that moment to done as the result.
    isLoading.runAndOnChangeUntilTrue { loading ->
        (!loading).also { if (it) done(this@waitForUpdate.value) }
    }
}

/**
 * A Success feeds its value into next, run on the UI thread through runNextInUi. A Failure is
 * re-emitted as a constant, so later steps never run for it. Each new upstream result rebuilds the
 * downstream observable through flatMap.
 */
fun <I, O> Observable<DbResult<I>>.chain(next: (I) -> Observable<DbResult<O>>): Observable<DbResult<O>> = flatMap { result ->
    when (result) {
        is DbResult.Success -> runNextInUi(next, result.value)
        is DbResult.Failure -> immutableObservable(result)
    }
}

/**
 * Returns at once with an observable that shows NotReady, because next only runs later on the UI
 * thread. When runInUi runs the block, obs switches to next's observable and flatten forwards its
 * values. Example: chain over Success(a) first yields NotReady, then whatever next(a) emits.
 */
private fun <I, O> runNextInUi(next: (I) -> Observable<DbResult<O>>, prevValue: I): Observable<DbResult<O>> {
    val obs = mutableObservable<Observable<DbResult<O>>>(immutableObservable(DbResult.Failure.NotReady))
    runInUi { obs.value = next(prevValue) }
    return obs.flatten()
}

/**
 * Keeps the whenReady subscriptions referenced until they close; each whenReady call drops the
 * closed ones before adding its own.
 */
private var waitingForReadyReferences = listOf<Subscription>()

/**
 * body runs with the first result that is not NotReady, which may be a Failure such as NoUrl or
 * MissingParameter; at that point the callback returns true to end the watch.
 */
fun <T> Observable<DbResult<T>>.whenReady(body: (DbResult<T>) -> Unit) {
    waitingForReadyReferences = waitingForReadyReferences.filter { !it.isClosed } + runAndOnChangeUntilTrue { result ->
        (result != DbResult.Failure.NotReady)
                .also { if (it) body(result) }
    }
}

/**
 * whenReady hands over only the first ready result, so body runs only if toOption yields non-null
 * for that result; otherwise it is not called for it.
 */
fun <T> Observable<DbResult<T>>.whenComplete(body: (T) -> Unit) {
    whenReady { toOption(it)?.let(body) }
}

/**
 * Most getters share one shape: URL lookup, NoUrl on null, a storage observable keyed by the URL,
 * then an immediate non-forced load. They differ in URL source, cache-control kind, parsed type
 * and mapper. issueCreator is a factory, called anew for each paged-lane conversion.
 */
class Database(
    networkLoader: NetworkLoader,
    urlLoader: AbstractDatabase.UrlLoader,
    cacheControlLoader: AbstractDatabase.CacheControlLoader,
    val issueCreator: () -> IssueCreator
) : AbstractDatabase(networkLoader, urlLoader, cacheControlLoader) {

    /**
     * The archive-availability URL for the group is parsed as ArchiveAvailabilityRaw, using the
     * edition-page cache settings, then converted by ArchiveAvailabilityMapper through dbMap.
     */
    fun getArchiveAvailability(group: String): Observable<DbResult<ArchiveAvailability?>> =
        urlLoader.archiveAvailabilityUrl(group)
            .flatMap { url: FinalUrl? ->
                if (url == null) {
                    // The explicit type argument makes this branch's element type match the
                    // storage branch, so flatMap yields one raw type for dbMap.
                    immutableObservable<DbResult<ArchiveAvailabilityRaw>>(DbResult.Failure.NoUrl)
                } else {
                    networkLoader.let { networkLoader ->
                        val cacheControl = cacheControlLoader.editionPageCacheControl()
                        // The storage observable is keyed by url.value, so calls for the same URL
                        // string reach the same stored entry. The type token says what to parse
                        // into, and the lambda is how a later reload, forced or not, fetches again
                        // with the same cache settings.
                        val observable: Observable<DbResult<ArchiveAvailabilityRaw>> =
                            networkLoader.observableStorage.getObservable(url.value,
                                                                          object : TypeToken<ArchiveAvailabilityRaw>() {}.type,
                                                                          { forceBackendReload: Boolean ->
                                                                              networkLoader.load(url, forceBackendReload, cacheControl)
                                                                          })
                        // Starts the first fetch with forceBackendReload false right after the
                        // observable is obtained, so it receives data without a separate reload
                        // request.
                        networkLoader.load(url, false, cacheControl)
                        observable
                    }
                }
            }.dbMap(ArchiveAvailabilityMapper)

    /**
     * Same shape as getArchiveAvailability with the archive URL. The raw type is PapersRaw, the
     * same as the papers page, but ArchivePageMapper turns it into PapersArchive; edition-page
     * cache settings are used here too.
     */
    fun getArchivePage(): Observable<DbResult<PapersArchive>> =
        urlLoader.archiveUrl()
            .flatMap { url: FinalUrl? ->
                if (url == null) {
                    immutableObservable<DbResult<PapersRaw>>(DbResult.Failure.NoUrl)
                } else {
                    networkLoader.let { networkLoader ->
                        val cacheControl = cacheControlLoader.editionPageCacheControl()
                        val observable: Observable<DbResult<PapersRaw>> =
                            networkLoader.observableStorage.getObservable(url.value,
                                                                          object : TypeToken<PapersRaw>() {}.type,
                                                                          { forceBackendReload: Boolean ->
                                                                              networkLoader.load(url, forceBackendReload, cacheControl)
                                                                          })
                        networkLoader.load(url, false, cacheControl)
                        observable
                    }
                }
            }.dbMap(ArchivePageMapper)

    /**
     * A blank id, empty or only whitespace, fails with MissingParameter("articleId") without any
     * URL lookup or network call. The parsed ArticleModel is returned as is, with no mapper, typed
     * as nullable.
     */
    fun getArticleInternal(articleId: String): Observable<DbResult<ArticleModel?>> {
        return if (articleId.isBlank()) {
            immutableObservable<DbResult<ArticleModel?>>(DbResult.Failure.MissingParameter(
                "articleId"))
        } else {
            urlLoader.articleUrl(articleId)
                .flatMap { url: FinalUrl? ->
                    if (url == null) {
                        immutableObservable<DbResult<ArticleModel?>>(DbResult.Failure.NoUrl)
                    } else {
                        networkLoader.let { networkLoader ->
                            val cacheControl = cacheControlLoader.articleCacheControl()
                            val observable: Observable<DbResult<ArticleModel?>> =
                                networkLoader.observableStorage.getObservable(url.value,
                                                                              object : TypeToken<ArticleModel>() {}.type,
                                                                              { forceBackendReload: Boolean ->
                                                                                  networkLoader.load(url, forceBackendReload, cacheControl)
                                                                              })
                            networkLoader.load(url, false, cacheControl)
                            observable
                        }
                    }
                }
        }
    }

    /**
     * Same guard and shape as getArticleInternal, using the comments URL and comment cache
     * settings, and parsing CommentsModel.
     */
    fun getComments(articleId: String): Observable<DbResult<CommentsModel?>> {
        return if (articleId.isBlank()) {
            immutableObservable<DbResult<CommentsModel?>>(DbResult.Failure.MissingParameter(
                "articleId"))
        } else {
            urlLoader.commentsUrl(articleId)
                .flatMap { url: FinalUrl? ->
                    if (url == null) {
                        immutableObservable<DbResult<CommentsModel?>>(DbResult.Failure.NoUrl)
                    } else {
                        networkLoader.let { networkLoader ->
                            val cacheControl = cacheControlLoader.commentsCacheControl()
                            val observable: Observable<DbResult<CommentsModel?>> =
                                networkLoader.observableStorage.getObservable(url.value,
                                                                              object : TypeToken<CommentsModel>() {}.type,
                                                                              { forceBackendReload: Boolean ->
                                                                                  networkLoader.load(url, forceBackendReload, cacheControl)
                                                                              })
                            networkLoader.load(url, false, cacheControl)
                            observable
                        }
                    }
                }
        }
    }

    /**
     * The URL comes from the boaUrl template with {start} and {count} filled from start and count;
     * count may be null. The FeedModel is exposed directly as Feed, using feed cache settings.
     */
    fun getFeed(boaUrl: String, start: Int = 0, count: Int? = null, avoidNetwork: Boolean = false): Observable<DbResult<Feed>> =
        urlLoader.fromTemplateUrl(boaUrl, pageParamsOfNotNull("{start}" to start, "{count}" to count))
            .flatMap { url: FinalUrl? ->
                if (url == null) {
                    immutableObservable<DbResult<FeedModel>>(DbResult.Failure.NoUrl)
                } else {
                    networkLoader.let { networkLoader ->
                        val cacheControl = cacheControlLoader.feedCacheControl()
                        val observable: Observable<DbResult<FeedModel>> =
                            networkLoader.observableStorage.getObservable(url.value,
                                                                          object : TypeToken<FeedModel>() {}.type,
                                                                          { forceBackendReload: Boolean ->
                                                                              networkLoader.load(url, forceBackendReload, cacheControl)
                                                                          })
                        // With avoidNetwork true no first load is started, so the observable shows
                        // only what the storage entry holds until something calls its reload
                        // lambda.
                        if (!avoidNetwork) {
                            networkLoader.load(url, false, cacheControl)
                        }
                        observable
                    }
                }
            }

    /**
     * This getter builds a fresh chain on every read, and each read that gets a URL issues another
     * first load.
     */
    val libraryFavourites: Observable<DbResult<FavouriteBooks?>> get() {
        return urlLoader.libraryFavouritesUrl()
            .flatMap { url ->
                if (url == null) {
                    immutableObservable<DbResult<FavouriteBooks?>>(DbResult.Failure.NoUrl)
                } else {
                    networkLoader.let { networkLoader ->
                        val cacheControl = cacheControlLoader.libraryFavouritesCacheControl()
                        val observable: Observable<DbResult<FavouriteBooks?>> =
                            networkLoader.observableStorage.getObservable(url.value, object : TypeToken<FavouriteBooks>() {}.type,
                            { forceBackendReload: Boolean ->
                                networkLoader.load(url, forceBackendReload, cacheControl)
                            })
                        networkLoader.load(url, false, cacheControl)
                        observable
                    }
                }
            }
    }

    /**
     * The same weekly book read as a property; getLibraryWeeklyBook is its function form.
     */
    internal val libraryWeeklyBook: Observable<DbResult<WeeklyBook>>
        /**
         * JvmName gives the Java getter the name libraryWeeklyBook; otherwise it would be
         * getLibraryWeeklyBook and clash with the function of that name.
         */
        @JvmName("libraryWeeklyBook") get() = getLibraryWeeklyBook()

    /**
     * Uses the weekly-library cache settings, and WeeklyBook is returned without a mapper.
     */
    internal fun getLibraryWeeklyBook(): Observable<DbResult<WeeklyBook>> {
        return urlLoader.libraryWeeklyUrl()
            .flatMap { url ->
                if (url == null) {
                    immutableObservable<DbResult<WeeklyBook>>(DbResult.Failure.NoUrl)
                } else {
                    networkLoader.let { networkLoader ->
                        val cacheControl = cacheControlLoader.libraryWeeklyCacheControl()
                        val observable: Observable<DbResult<WeeklyBook>> =
                            networkLoader.observableStorage.getObservable(url.value, object : TypeToken<WeeklyBook>() {}.type,
                            { forceBackendReload: Boolean ->
                                networkLoader.load(url, forceBackendReload, cacheControl)
                            })
                        networkLoader.load(url, false, cacheControl)
                        observable
                    }
                }
            }
    }

    fun getLocalNews(placementId:String,
                     localNewsAreaId: Observable<Long>,
                     segments: Observable<out Set<String>>,
                     limit:Int): Observable<DbResult<LocalNews>> {
        // The URL follows both the area id and the segment set: join combines them into
        // LocalNewsParams with the fixed limit, and the observable-parameter template form
        // rebuilds the URL. A change in either input thus makes flatMap switch to another storage
        // entry and start another load.
        return urlLoader.fromTemplateUrl(placementId, localNewsAreaId.join(segments, { newsAreaId, segments ->
            LocalNewsParams(newsAreaId, segments, limit)
        }))
            .flatMap {
                if (it == null) {
                    immutableObservable<DbResult<LocalNews>>(DbResult.Failure.NoUrl)
                } else {
                    networkLoader.let { networkLoader ->
                        val cacheControl = cacheControlLoader.localNewsCacheControl()
                        val observable: Observable<DbResult<LocalNews>> =
                            networkLoader.observableStorage.getObservable(it.value, object : TypeToken<LocalNews>() {}.type,
                                { forceBackendReload: Boolean ->
                                    networkLoader.load(it, forceBackendReload, cacheControl)
                                })
                        networkLoader.load(it, false, cacheControl)
                        observable
                    }
                }
            }
    }

    /**
     * count falls back to 18 before the URL is built, so a missing count and count 18 give the
     * same URL.
     */
    fun getPagedLaneContent(filter: PagedLaneContent.Filter,
                            start:Int = 0,
                            count:Int? = null,
                            avoidNetwork: Boolean = false): Observable<DbResult<PagedLaneContent>> {
        // Without a count, a page of 18 items is requested
        return urlLoader.pagedLaneContentUrl(filter, start, count ?: 18).flatMap {
            if (it == null) {
                immutableObservable<DbResult<PagedLaneContentRaw>>(DbResult.Failure.NoUrl)
            } else {
                networkLoader.let { networkLoader ->
                    val cacheControl = cacheControlLoader.editionPageCacheControl()
                    val observable: Observable<DbResult<PagedLaneContentRaw>> =
                        networkLoader.observableStorage.getObservable(it.value,
                                object : TypeToken<PagedLaneContentRaw>() {}.type,
                                { forceBackendReload: Boolean ->
                                    networkLoader.load(it, forceBackendReload, cacheControl)
                                })
                    // With avoidNetwork true no first load is made, as in getFeed.
                    if (!avoidNetwork) {
                        networkLoader.load(it, false, cacheControl)
                    }
                    observable
                }
            }
        }
        .flatMap { result: DbResult<PagedLaneContentRaw> ->
            when (result) {
                is DbResult.Success -> {
                    // Second stage: a raw Success is converted with a fresh IssueCreator into an
                    // observable of PagedLaneContent. While that gives null the result is
                    // NotReady; once content appears it is wrapped in Success, keeping the raw
                    // result's reload. Failures pass through unchanged.
                    result.value.toPagedLaneContent(issueCreator())
                        .map { content: PagedLaneContent? ->
                            content?.let { DbResult.Success(it, result.reload) } ?: DbResult.Failure.NotReady
                        }
                }
                is DbResult.Failure -> immutableObservable(result)
            }
        }
    }

    /**
     * Parses PapersRaw from the papers URL with edition-page cache settings, honours avoidNetwork
     * like getFeed, and converts through PapersPageMapper.
     */
    fun getPapersPage(avoidNetwork: Boolean = false): Observable<DbResult<Papers>> =
        urlLoader.papersUrl()
            .flatMap { url: FinalUrl? ->
                if (url == null) {
                    immutableObservable<DbResult<PapersRaw>>(DbResult.Failure.NoUrl)
                } else {
                    networkLoader.let { networkLoader ->
                        val cacheControl = cacheControlLoader.editionPageCacheControl()
                        val observable: Observable<DbResult<PapersRaw>> =
                            networkLoader.observableStorage.getObservable(url.value,
                                                                          object : TypeToken<PapersRaw>() {}.type,
                                                                          { forceBackendReload: Boolean ->
                                                                              networkLoader.load(url, forceBackendReload, cacheControl)
                                                                          })
                        if (!avoidNetwork) {
                            networkLoader.load(url, false, cacheControl)
                        }
                        observable
                    }
                }
            }.dbMap(PapersPageMapper)

    /**
     * boaUrl is handed to personalTagsUrl as a template; the parsed TagListWrapper is turned into
     * the tag list by PersonalTagsMapper.
     */
    fun getPersonalTags(boaUrl:String): Observable<DbResult<List<Tag>>> {
        return urlLoader.personalTagsUrl(boaUrl)
            .flatMap { it: FinalUrl? ->
                if (it == null) {
                    immutableObservable<DbResult<TagListWrapper>>(DbResult.Failure.NoUrl)
                } else {
                    networkLoader.let { networkLoader ->
                        val cacheControl = cacheControlLoader.personalTagsCacheControl()
                        val observable: Observable<DbResult<TagListWrapper>> =
                            networkLoader.observableStorage.getObservable(it.value, object : TypeToken<TagListWrapper>() {}.type,
                                { forceBackendReload: Boolean ->
                                    networkLoader.load(it, forceBackendReload, cacheControl)
                                })
                        networkLoader.load(it, false, cacheControl)
                        observable
                    }
                }
        }.dbMap(PersonalTagsMapper)
    }

	/**
	 * Skips the URL lookup: the given string is wrapped straight into FinalUrl and used as the
	 * storage key. The body is parsed as a map of QuoteModel values and returned typed as
	 * Map<String, Quote?>, using stock-ticker cache settings.
	 */
	fun getQuotes(url:String): Observable<DbResult<Map<String, Quote?>>> =
		urlLoader.let { urlLoader ->
			immutableObservable(FinalUrl(url)).flatMap { it ->
				if (it == null) {
					immutableObservable<DbResult<Map<String, QuoteModel>>>(DbResult.Failure.NoUrl)
				} else {
					networkLoader.let { networkLoader ->
						val cacheControl = cacheControlLoader.stockTickerCacheControl()
						val observable: Observable<DbResult<Map<String, QuoteModel>>> =
							networkLoader.observableStorage.getObservable(it.value, object : TypeToken<Map<String, QuoteModel>>() {}.type,
								{ forceBackendReload: Boolean ->
									networkLoader.load(it, forceBackendReload, cacheControl)
								})
						networkLoader.load(it, false, cacheControl)
						observable
					}
				}
			}
		}

    /**
     * A getter like libraryFavourites, so each read builds a new chain and issues another first
     * load.
     */
    val searchAutocompleteSuggestions: Observable<DbResult<SearchAutocompleteSuggestions?>> get() {
        return urlLoader.searchAutocompleteSuggestionsUrl()
            .flatMap { url ->
                if (url == null) {
                    immutableObservable<DbResult<SearchAutocompleteSuggestions?>>(DbResult.Failure.NoUrl)
                } else {
                    networkLoader.let { networkLoader ->
                        val cacheControl = cacheControlLoader.searchAutocompleteSuggestionsCacheControl()
                        val observable: Observable<DbResult<SearchAutocompleteSuggestions?>> =
                            networkLoader.observableStorage.getObservable(url.value, object : TypeToken<SearchAutocompleteSuggestions>() {}.type,
                                { forceBackendReload: Boolean ->
                                    networkLoader.load(url, forceBackendReload, cacheControl)
                                })
                        networkLoader.load(url, false, cacheControl)
                        observable
                    }
                }
            }
    }

    /**
     * The topic tags of the day, shown before anything is typed, are the tag list of the search
     * suggestions endpoint.
     */
    val todayTopicTags: Observable<DbResult<SearchAutocompleteSuggestions?>>
        get() = searchAutocompleteSuggestions

    /**
     * An empty query fails with MissingParameter("query"). The check is isNotEmpty, so a
     * whitespace-only query still goes to searchUrl. start and count come straight from params,
     * and the FeedModel is exposed as Feed.
     */
    fun getSearchPage(params: SearchParams): Observable<DbResult<Feed>> {
        return if (params.query.isNotEmpty()) {
            urlLoader.searchUrl(params.query, params.start, params.count)
                    .flatMap {
                        if (it == null) {
                            immutableObservable<DbResult<FeedModel>>(DbResult.Failure.NoUrl)
                        } else {
                            networkLoader.let { networkLoader ->
                                val cacheControl = cacheControlLoader.searchPageCacheControl()
                                val observable: Observable<DbResult<FeedModel>> =
                                    networkLoader.observableStorage.getObservable(it.value, object : TypeToken<FeedModel>() {}.type,
                                        { forceBackendReload: Boolean ->
                                            networkLoader.load(it, forceBackendReload, cacheControl)
                                        })
                                networkLoader.load(it, false, cacheControl)
                                observable
                            }
                        }
                    }
        } else {
            immutableObservable<DbResult<Feed>>(DbResult.Failure.MissingParameter("query"))
        }
    }

    /**
     * The suggested-tags URL may be null, giving NoUrl; otherwise the TagListWrapper is converted
     * by SuggestedTagsMapper.
     */
    fun getSuggestedTags(): Observable<DbResult<List<Tag>>> =
        urlLoader.suggestedTagsUrl()
            .flatMap {
                if (it == null) {
                    immutableObservable<DbResult<TagListWrapper>>(DbResult.Failure.NoUrl)
                } else {
                    networkLoader.let { networkLoader ->
                        val cacheControl = cacheControlLoader.suggestedTagsCacheControl()
                        val observable: Observable<DbResult<TagListWrapper>> =
                            networkLoader.observableStorage.getObservable(it.value, object : TypeToken<TagListWrapper>() {}.type,
                            { forceBackendReload: Boolean ->
                                networkLoader.load(it, forceBackendReload, cacheControl)
                            })
                        networkLoader.load(it, false, cacheControl)
                        observable
                    }
                }
            }.dbMap(SuggestedTagsMapper)

    /**
     * A blank id fails with MissingParameter("tagId") before any lookup. Otherwise the boaTagsUrl
     * page is parsed as TagLane with feed cache settings.
     */
    fun getTagLane(tagId: String): Observable<DbResult<TagLane>> {
        return if (tagId.isBlank()) {
            immutableObservable(DbResult.Failure.MissingParameter("tagId"))
        } else {
            urlLoader.boaTagsUrl(tagId)
                .flatMap {
                    if (it == null) {
                        immutableObservable<DbResult<TagLane>>(DbResult.Failure.NoUrl)
                    } else {
                        networkLoader.let { networkLoader ->
                            val cacheControl = cacheControlLoader.feedCacheControl()
                            val observable: Observable<DbResult<TagLane>> =
                                networkLoader.observableStorage.getObservable(it.value, object : TypeToken<TagLane>() {}.type,
                                    { forceBackendReload: Boolean ->
                                        networkLoader.load(it, forceBackendReload, cacheControl)
                                    })
                            networkLoader.load(it, false, cacheControl)
                            observable
                        }
                    }
                }
        }
    }

    /**
     * Parses UserTags from the user-tags URL, which may be null, using user-tag cache settings,
     * with no mapper.
     */
    internal fun getUserTags(): Observable<DbResult<UserTags?>> {
        return urlLoader.userTagsUrl()
                .flatMap { url ->
                    if (url == null) {
                        immutableObservable<DbResult<UserTags?>>(DbResult.Failure.NoUrl)
                    } else {
                        networkLoader.let { networkLoader ->
                            val cacheControl = cacheControlLoader.userTagsCacheControl()
                            val observable: Observable<DbResult<UserTags?>> =
                                networkLoader.observableStorage.getObservable(url.value, object : TypeToken<UserTags>() {}.type,
                                    { forceBackendReload: Boolean ->
                                        networkLoader.load(url, forceBackendReload, cacheControl)
                                    })
                            networkLoader.load(url, false, cacheControl)
                            observable
                        }
                    }
                }
    }

    /**
     * The same city list read as a property; getWeatherCities is its function form.
     */
    val weatherCities: Observable<DbResult<List<NamedLocation>?>>
        /**
         * JvmName names the Java getter weatherCities, so it does not clash with the
         * getWeatherCities function.
         */
        @JvmName("weatherCities") get() = getWeatherCities()

    /**
     * Parses a list of NamedLocationModel and returns it as List<NamedLocation>? with no mapper,
     * using city-list cache settings.
     */
    fun getWeatherCities(): Observable<DbResult<List<NamedLocation>?>> {
        return urlLoader.weatherCityUrl()
                .flatMap { url ->
                    if (url == null) {
                        immutableObservable<DbResult<List<NamedLocationModel>>>(DbResult.Failure.NoUrl)
                    } else {
                        networkLoader.let { networkLoader ->
                            val cacheControl = cacheControlLoader.weatherCityCacheControl()
                            val observable: Observable<DbResult<List<NamedLocationModel>>> =
                                networkLoader.observableStorage.getObservable(url.value, object : TypeToken<List<NamedLocationModel>>() {}.type,
                                    { forceBackendReload: Boolean ->
                                        networkLoader.load(url, forceBackendReload, cacheControl)
                                    })
                            networkLoader.load(url, false, cacheControl)
                            observable
                        }
                    }
                }
    }

    /**
     * ArticleLoadingUrl is the URL selector for isLoading. The flag turns true only if it yields
     * the same URL that getArticleInternal loads for this id, because isLoading compares exact
     * URLs.
     */
    fun isArticleLoadingInternal(articleId: String): Observable<Boolean> =
        isLoading(ArticleLoadingUrl(articleId))

    /**
     * PapersPageLoadingUrl and ArchivePageLoadingUrl act as selectors the same way, and each must
     * match the URL its getter loads.
     */
    fun isPapersPageLoading(): Observable<Boolean> =
        isLoading(PapersPageLoadingUrl)

    fun isArchivePageLoading(): Observable<Boolean> =
        isLoading(ArchivePageLoadingUrl)

    fun isFeedLoading(boaUrl: String): Observable<Boolean> =
        isLoading(PageLoadingUrl(boaUrl))

    /**
     * A blank id gives a constant false, as getTagLane never loads for one; otherwise it watches
     * the same boaTagsUrl that getTagLane loads.
     */
    fun isTagLaneLoading(tagId: String) =
        if (tagId.isBlank()) {
            immutableObservable(false)
        } else {
            isLoading { boaTagsUrl(tagId) }
        }

    /**
     * Two nested flatMaps: a null location gives MissingParameter("NamedLocation") and a null URL
     * gives NoUrl. Each new location resolves a new URL, switches to that storage entry and starts
     * another load. The inner it is the URL and hides the location.
     */
    internal fun getWeatherForecast(locationObservable: Observable<out NamedLocation?>): Observable<DbResult<WeatherForecasts>> =
            locationObservable.flatMap {
                if (it == null) {
                    immutableObservable<DbResult<WeatherForecasts>>(DbResult.Failure.MissingParameter("NamedLocation"))
                } else {
                    urlLoader.weatherForecastUrl(it).flatMap {
                        if (it == null) {
                            immutableObservable<DbResult<WeatherForecasts>>(DbResult.Failure.NoUrl)
                        } else {
                            networkLoader.let { networkLoader ->
                                val cacheControl = cacheControlLoader.weatherForecastCacheControl()
                                val observable: Observable<DbResult<WeatherForecasts>> =
                                    networkLoader.observableStorage.getObservable(it.value, object : TypeToken<WeatherForecasts>() {}.type,
                                        { forceBackendReload: Boolean ->
                                            networkLoader.load(it, forceBackendReload, cacheControl)
                                        })
                                networkLoader.load(it, false, cacheControl)
                                observable
                            }
                        }
                    }
                }
            }

    /**
     * A null location reports false, matching getWeatherForecast, which never loads without one.
     */
    fun isWeatherForecastLoading(locationObservable: Observable<out NamedLocation?>): Observable<Boolean> =
        locationObservable.flatMap {
            if (it == null) {
                immutableObservable(false)
            } else {
                isLoading(WeatherForecastLoadingUrl(it))
            }
        }

    /**
     * Same two-level shape as getWeatherForecast with today's URL and cache settings. dbMap sits
     * inside the location flatMap, so WeatherTodayMapper is built with that location and turns the
     * raw WeatherForecasts into WeatherForecastsAndLocation.
     */
    fun getWeatherToday(locationObservable: Observable<out NamedLocation?>): Observable<DbResult<WeatherForecastsAndLocation>> =
            locationObservable.flatMap {
                if (it == null) {
                    immutableObservable<DbResult<WeatherForecastsAndLocation>>(DbResult.Failure.MissingParameter("NamedLocation"))
                } else {
                    urlLoader.weatherTodayUrl(it)
                            .flatMap {
                                if (it == null) {
                                    immutableObservable<DbResult<WeatherForecasts>>(DbResult.Failure.NoUrl)
                                } else {
                                    networkLoader.let { networkLoader ->
                                        val cacheControl = cacheControlLoader.weatherTodayCacheControl()
                                        val observable: Observable<DbResult<WeatherForecasts>> =
                                            networkLoader.observableStorage.getObservable(it.value, object : TypeToken<WeatherForecasts>() {}.type,
                                                { forceBackendReload: Boolean ->
                                                    networkLoader.load(it, forceBackendReload, cacheControl)
                                                })
                                        networkLoader.load(it, false, cacheControl)
                                        observable
                                    }
                                }
                            }.dbMap(WeatherTodayMapper(it))
                }
            }

    /**
     * A null location reports false; otherwise WeatherTodayLoadingUrl selects the URL to watch.
     */
    fun isWeatherTodayLoading(locationObservable: Observable<out NamedLocation?>): Observable<Boolean> =
        locationObservable.flatMap {
            if (it == null) {
                immutableObservable(false)
            } else {
                isLoading(WeatherTodayLoadingUrl(it))
            }
        }
}
