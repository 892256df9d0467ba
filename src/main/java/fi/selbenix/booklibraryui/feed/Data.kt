/*
 * Carries the parsed feed payload: books, book lists and compositions are declared non-null, while
 * albums and playlists may be missing and read as null.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("books")
    val books: List<RemoteBook>,
    @SerializedName("book_lists")
    val bookLists: List<BookList>,
    @SerializedName("compositions")
    val compositions: List<CompositionDescription>,
    @SerializedName("albums")
    val albums: List<RemoteBook>?,
    @SerializedName("playlists")
    val playlists: List<RemoteBook>?,
)
