package fi.selbenix.booklibraryui

/** The media a library entry is opened as. */
enum class BookType {
    AUDIOBOOK,
    EDITION,
    EPUB
}
