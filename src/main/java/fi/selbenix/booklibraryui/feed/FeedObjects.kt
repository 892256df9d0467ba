/*
 * Key names the feed parser matches: the top-level data object and its content lists.
 */
package fi.selbenix.booklibraryui.feed

const val FEED_KEY_DATA: String = "data"
const val DATA_KEY_BOOKS: String = "books"
const val DATA_KEY_ALBUMS: String = "albums"
const val DATA_KEY_PLAYLISTS: String = "playlists"
const val DATA_KEY_BOOK_LISTS: String = "book_lists"
const val DATA_KEY_COMPOSITIONS: String = "compositions"
