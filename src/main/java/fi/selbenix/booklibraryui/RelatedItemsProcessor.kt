/*
 * Builds the related-content groups for a book by combining named book lists with recommendations
 * that come from a per-book disk cache or from a network fetch. On the network path, stored etags
 * are loaded, the fetch runs, and successful results and their etags are written on the background
 * executor. The cache is then re-read, so both paths finish in loadCachedRecommendations. Both
 * paths switch to the main executor before createViewModel, which asserts it is on the main
 * thread. Cache files live under cacheDir/<bookGuid>, and removeCachedEntries deletes those
 * directories.
 */
package fi.selbenix.booklibraryui

import com.google.gson.Gson
import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.feed.RecommendationsDeserializer
import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.metadata.Related
import fi.selbenix.booklibraryui.metadata.RelatedBookList
import fi.selbenix.booklibraryui.recommendations.CompositionRecommendationsFetch
import fi.selbenix.booklibraryui.recommendations.Recommendations
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Executor

class RelatedItemsProcessor(
    private val recommendationsFetch: CompositionRecommendationsFetch,
    private val cacheDir: File,
    private val mainExecutor: Executor,
    private val backgroundExecutor: Executor,
) {
    /**
     * The default Gson, extended with a deserializer for RecommendationsRequests; it writes and
     * parses the cached recommendation files.
     */
    private val gson: Gson
    /**
     * This is read again on each access, so process captures it once to use the same library for
     * the whole call.
     */
    private val bookLibrary: BookLibrary? get() = BookLibraryHolder.bookLibrary

    init {
        // Directory creation is queued on the background executor, so the constructor does no disk
        // work on the calling thread.
        backgroundExecutor.execute { cacheDir.mkdirs() }

        gson = with(GsonProvider.getDefaultGson().newBuilder()) {
            registerTypeAdapter(RecommendationsRequests::class.java, RecommendationsDeserializer())
            create()
        }
    }

    /**
     * Returns an error when there are no members or no library. DISK uses only cached
     * recommendations. NETWORK logs a fetch failure and still builds the model with null
     * recommendations, which drops the recommendation groups but keeps the book-list groups.
     */
    fun process(bookGuid: Guid, related: Related?, recommendationsSource: RecommendationsSource): Single<RelatedViewModel> {
        val bookLists = related?.bookLists
        val members = related?.members
        val bookLibrary = this.bookLibrary

        if (members.isNullOrEmpty() || bookLibrary == null) {
            return Single.error(Exception("cannot create view model"))
        }

        return when (recommendationsSource) {
            RecommendationsSource.DISK ->
                loadCachedRecommendations(bookGuid, members)
                    .observeOn(Schedulers.from(mainExecutor))
                    .map { createViewModel(members, bookLists, bookLibrary, it) }
            RecommendationsSource.NETWORK ->
                fetchAndSaveRecommendations(bookGuid, members)
                    .observeOn(Schedulers.from(mainExecutor))
                    .materialize()
                    .map {
                        // A failed fetch still yields a view model, built without recommendations
                        if (it.error != null) {
                            Log.error(it.error)
                        }
                        createViewModel(members, bookLists, bookLibrary, it.value)
                    }
        }
    }

    fun removeCachedEntries(entriesToDelete: List<BookLibraryEntry>) {
        // The background task iterates this copied guid list, not the caller's list.
        val entryGuids = ArrayList<Guid>().apply {
            entriesToDelete.forEach { add(it.guid) }
        }

        backgroundExecutor.execute {
            entryGuids.forEach {
                Helpers.deleteDirectory(bookDir(it))
            }
        }
    }

    private fun createViewModel(
        members: List<CompositionMember>,
        bookLists: Map<String, RelatedBookList>?,
        bookLibrary: BookLibrary,
        recommendations: Map<CompositionMember, List<Recommendations>>? = null,
    ): RelatedViewModel {
        // process guarantees this by calling observeOn(mainExecutor) before this method runs.
        Assertions.assertMainThread()

        val items = ArrayList<RelatedViewModel.Item>()

        // Member order is kept. A non-horizontal member without recommendations yields nothing, a
        // recommendation member yields one item per Recommendations entry, and a list member
        // yields one item from its named list. For example, if two of three guids are missing from
        // the library, the item holds the one that remains; if none remain, the item is omitted.
        members.forEach { member ->
            if (member.style != CompositionMember.Style.HORIZONTAL && !member.hasRecommendations) {
                return@forEach
            }

            if (member.hasRecommendations) {
                // A member missing from the map contributes nothing: it has no cache file, an
                // empty or unreadable one, or recommendations is null.
                val memberRecommendations = recommendations?.get(member) ?: return@forEach
                memberRecommendations.forEach {
                    val guids = it.recommendations
                    val books = ArrayList<BookLibraryEntry>().apply {
                        guids.forEach { guid ->
                            val book = bookLibrary.book(guid)
                            if (book != null) {
                                add(book)
                            }
                        }
                    }
                    if (books.isEmpty()) {
                        return@forEach
                    }
                    items.add(RelatedViewModel.Item(it.title, books))
                }
            } else {
                // Both the list name and a matching entry in bookLists are required; otherwise the
                // member is skipped.
                val listName = member.bookListName ?: return@forEach
                val bookList: RelatedBookList = bookLists?.get(listName) ?: return@forEach

                val guids = bookList.books
                val booksFromList = ArrayList<BookLibraryEntry>().apply {
                    guids.forEach { guid ->
                        val entry = bookLibrary.book(guid)
                        if (entry != null) {
                            add(entry)
                        }
                    }
                }
                if (booksFromList.isEmpty()) {
                    return@forEach
                }
                items.add(RelatedViewModel.Item(bookList.displayName, booksFromList))
            }
        }

        return RelatedViewModel(items)
    }

    private fun fetchAndSaveRecommendations(bookGuid: Guid, members: List<CompositionMember>): Single<Map<CompositionMember, List<Recommendations>>> {
        // Only recommendation members are requested, and the etag lookup uses the same subset.
        val requestMembers = members.filter { it.hasRecommendations }

        return loadEtags(bookGuid, requestMembers)
            .observeOn(Schedulers.from(mainExecutor))
            .flatMap {
                recommendationsFetch.fetchRecommendations(requestMembers, it)
            }
            .observeOn(Schedulers.from(backgroundExecutor))
            .map {
                // Only results whose etagResult is SUCCESS are written. Any other result leaves
                // the existing cache and etag files unchanged.
                for ((member, result) in it) {
                    val recommendations = member.recommendations ?: continue
                    if (result.etagResult != EtagDownload.Result.SUCCESS) {
                        continue
                    }
                    // A write failure for one member is logged, and the loop goes on to the next
                    // member.
                    try {
                        with (recommendationsFile(bookGuid, recommendations)) {
                            val jsonRecommendations = gson.toJson(CachedRecommendations(result.recommendations))
                            Helpers.saveStringToDisk(this, jsonRecommendations)
                        }

                        // Without a new etag the stale etag file is removed
                        with (recommendationsEtagFile(bookGuid, recommendations)) {
                            val saved = result.etag?.let { Helpers.saveStringToDisk(this, it) }
                            if (saved == null) {
                                delete()
                            }
                        }
                    } catch (e: Exception) {
                        Log.warn(e)
                    }
                }
                LinkedHashMap<CompositionMember, List<Recommendations>>().apply {
                    for ((member, result) in it) {
                        put(member, result.recommendations)
                    }
                }
            }
            .flatMap {
                // The emitted map is read back from disk after the writes. A member whose write
                // was skipped or failed therefore falls back to its earlier cached data.
                loadCachedRecommendations(bookGuid, requestMembers)
            }
    }

    private fun loadEtags(bookGuid: Guid, requestMembers: List<CompositionMember>): Single<Map<CompositionMember, String>> {
        return Single.just(requestMembers)
            .observeOn(Schedulers.from(backgroundExecutor))
            .map {
                // A member with no request or no etag file gets a blank etag, and filterValues
                // removes it, so only stored etags are sent.
                LinkedHashMap<CompositionMember, String>().apply {
                    for (member in requestMembers) {
                        val etag =
                            member.recommendations?.let { Helpers.loadStringFromDisk(recommendationsEtagFile(bookGuid, it)) }
                                .orEmpty()
                        put(member, etag)
                    }
                }
                .filterValues { it.isNotBlank() }
            }
    }

    private fun loadCachedRecommendations(bookGuid: Guid, members: List<CompositionMember>): Single<Map<CompositionMember, List<Recommendations>>> {
        return Single.just(members)
            .observeOn(Schedulers.from(backgroundExecutor))
            .map { it.filter { it.hasRecommendations } }
            .map {
                LinkedHashMap<CompositionMember, List<Recommendations>>().apply {
                    for (member in it) {
                        val recommendations: List<Recommendations> = member.recommendations
                            ?.let { requests ->
                                with (Helpers.loadStringFromDisk(recommendationsFile(bookGuid, requests))) {
                                    // A missing file and unparsable JSON both give an empty list,
                                    // and filterValues then drops that member from the map.
                                    if (this == null) {
                                        emptyList()
                                    } else {
                                        try {
                                            gson.fromJson(this, CachedRecommendations::class.java).recommendations
                                        } catch (e: Exception) {
                                            Log.warn(e)
                                            emptyList()
                                        }
                                    }
                                }
                            }
                            ?: emptyList()

                        put(member, recommendations)
                    }
                }
                .filterValues { it.isNotEmpty() }
            }
    }

    /**
     * The name depends only on the request body hash, so a changed body reads a new file and
     * members with the same body share one file. Example: cacheDir/<bookGuid>/rec-<hash>.
     */
    private fun recommendationsFile(bookGuid: Guid, requests: RecommendationsRequests): File =
        File(bookDir(bookGuid), "rec-" + Helpers.sha256Hash(requests.body))

    /**
     * This file sits beside the data file with the same hash and a different prefix.
     */
    private fun recommendationsEtagFile(bookGuid: Guid, requests: RecommendationsRequests): File =
        File(bookDir(bookGuid), "rec-etag-" + Helpers.sha256Hash(requests.body))

    /**
     * There is one directory per book guid, and removeCachedEntries deletes the whole directory.
     */
    private fun bookDir(bookGuid: Guid): File =
        File(cacheDir, bookGuid.toString())
}
