/*
 * Builds a map from category title to CategoryDescription for the book library. It prefers the
 * single "_categories" composition in the library's composition model, and falls back to grouping
 * entries by their extra-metadata category. update() rebuilds the map whenever the config provider
 * emits a non-null value, then publishes Unit on categoriesDidUpdate. categoriesForBook uses the
 * same composition to find which category lists contain a given guid.
 */
package fi.selbenix.booklibraryui

import android.content.Context

import fi.selbenix.booklibraryui.feed.CompositionDescription
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderCurrentValueWrapper
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

private const val CATEGORIES_COMPOSITION_NAME = "_categories"
/**
 * This prefix is put before a book list's name to find a composition dedicated to that category,
 * so list "crime" looks up "_crime".
 */
private const val CATEGORY_COMPOSITION_PREFIX = "_"
const val MUSIC_COMPOSITION_NAME = "_music"

class BookLibraryCategories(
    private val context: Context,
    private val bookLibrary: BookLibrary,
) {

    /**
     * This comes from the shared Provider. Its observable triggers rebuilds, and the build reads
     * its current value to get the extra categories.
     */
    private val bookLibraryAppconfig: ProviderCurrentValueWrapper<Optional<BookLibraryAppconfig>> =
        Provider.bookLibraryAppconfig

    /**
     * The map is empty until the first update and is replaced whole on each rebuild, so a caller
     * holding an earlier map never sees it change.
     */
    var booksInCategories: Map<String, CategoryDescription> = mapOf()
        private set

    private val categoriesDidUpdateSubject: PublishSubject<Unit> = PublishSubject.create()
    val categoriesDidUpdate: Observable<Unit> = categoriesDidUpdateSubject

    init {
        // An emission whose Optional holds no value leaves the current categories unchanged.
        bookLibraryAppconfig.observable.subscribe { if (it.value != null) update() }
    }

    fun update() {
        // The map is assigned before the signal fires, so subscribers read the rebuilt map.
        booksInCategories = booksInCategories(context)
        categoriesDidUpdateSubject.onNext(Unit)
    }

    private fun booksInCategories(context: Context): Map<String, CategoryDescription> {
        return booksInCategoriesFromComposition(context)
            ?: booksInCategoriesFromExtraMetadata(context)
    }

    /**
     * Returns null when there is not exactly one categories composition. Otherwise it returns
     * display names, or list names where none is set, in member order. Members with no list name,
     * or naming an unknown list, are skipped, so the result can be empty.
     */
    fun categoriesForBook(guid: Guid): List<String>? {
        val categoriesComposition = categoriesComposition() ?: return null

        val categoryNames = mutableListOf<String>()
        categoriesComposition.members.forEach { member ->
            val bookListName = member.bookListName ?: return@forEach
            val bookList = bookLibrary.compositionModel?.bookLists?.firstOrNull {
                it.name == bookListName
            } ?: return@forEach

            if (!bookList.books.contains(guid)) return@forEach

            categoryNames.add(bookList.displayName ?: bookList.name)
        }
        return categoryNames
    }

    private fun categoriesComposition(): CompositionDescription? {
        val compositions = bookLibrary.compositionModel?.compositions
            ?.filter { it.name == CATEGORIES_COMPOSITION_NAME }
        // A null model, no match and two or more matches all end here as null.
        if (compositions?.size != 1) return null

        return compositions[0]
    }

    private fun booksInCategoriesFromComposition(
        context: Context
    ): Map<String, CategoryDescription>? {
        val categoriesComposition = categoriesComposition() ?: return null

        val booksInCategories = mutableMapOf<String, CategoryDescription>()

        // mutableMapOf keeps insertion order, so this flag decides whether "All" comes first or
        // last.
        val allBooksFullListOnTop = context.resources.getBoolean(R.bool.booklibraryui_all_books_full_list_on_top)
        if (allBooksFullListOnTop) {
            insertAllBooksList(context, booksInCategories, this)
        }

        val model = bookLibrary.compositionModel
        val allCompositions = model?.compositions

        categoriesComposition.members.forEach { member ->
            val bookListName = member.bookListName ?: return@forEach
            val bookList = model?.bookLists?.firstOrNull {
                it.name == bookListName
            } ?: return@forEach
            val displayName = bookList.displayName ?: bookList.name
            val compositionName = CATEGORY_COMPOSITION_PREFIX + bookList.name

            val categoryComposition = allCompositions?.firstOrNull { it.name == compositionName }
            // A composition named by the prefix takes precedence. Without one, the category lists
            // the list's guids that bookLibrary.book can resolve, and drops the rest.
            val category = if (categoryComposition != null) {
                CompositionCategory(displayName, compositionName)
            } else {
                val books = mutableListOf<BookLibraryEntry>()
                bookList.books.forEach { guid ->
                    val entry = bookLibrary.book(guid) ?: return@forEach
                    books.add(entry)
                }
                BookListCategory(displayName, books)
            }

            // Keys are display names, so a later list with the same display name replaces the
            // earlier value but keeps the earlier position.
            booksInCategories[displayName] = category
        }

        // Insert extra categories
        bookLibraryAppconfig.value?.value?.extraCategories?.forEach { category ->
            val composition = allCompositions?.firstOrNull { it.name == category.name }
            if (composition != null) {
                // This can also overwrite a category built above that has the same display name.
                booksInCategories[category.displayName] = CompositionCategory(category.displayName, category.name)
            }
        }

        // Insert "all" at the end
        if (!allBooksFullListOnTop) {
            insertAllBooksList(context, booksInCategories, this)
        }

        return booksInCategories
    }

    private fun insertAllBooksList(
        context: Context,
        booksInCategories: MutableMap<String, CategoryDescription>,
        categories: BookLibraryCategories
    ) {
        // Set up "All" category.
        val allIsSearch = context.resources.getBoolean(R.bool.booklibraryui_all_books_list_is_search)
        val title = context.getString(R.string.booklibraryui_all_books)
        booksInCategories[title] = BookListCategory(
            title,
            if (!allIsSearch) categories.bookLibrary.allEntries else listOf(),
            allIsSearch
        )
    }

    private fun booksInCategoriesFromExtraMetadata(
        context: Context
    ): Map<String, CategoryDescription> {
        // A null extraMetadata makes the comparison null == false, which is false, so entries
        // without metadata are left out along with podcasts.
        val bookList = bookLibrary.allEntries
            .filter { it.remoteBook.extraMetadata?.isPodcast == false }
        val categoryMap = mutableMapOf<String, MutableList<BookLibraryEntry>>()
        for (entry in bookList) {
            // Entries without a category collect under "", and the isNotBlank filter below drops
            // that group, along with whitespace-only names.
            val category = entry.remoteBook.extraMetadata?.category ?: ""
            val list = categoryMap.getOrPut(category) { mutableListOf() }
            list.add(entry)
        }
        val bookListCategories = categoryMap.mapValues { BookListCategory(it.key, it.value) }
        val withoutEmpty = bookListCategories.filter { it.key.isNotBlank() }
        // Keys are sorted in case-sensitive String order, so "Zebra" precedes "apple".
        // toMutableMap then keeps that order, and "All" is appended last.
        val sortedMap = withoutEmpty.toSortedMap().toMutableMap<String, CategoryDescription>()
        val title = context.getString(R.string.booklibraryui_all_books)
        // "All" holds every entry, including podcasts and uncategorized books. It replaces any
        // category whose title matches.
        sortedMap[title] = BookListCategory(title, bookLibrary.allEntries)
        return sortedMap
    }
}
