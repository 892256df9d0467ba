package fi.selbenix.booklibraryui.fragments

/**
 * Key strings. Each must differ from the others so stored values don't collide.
 */
private const val KEY_BOOK_GUID = "almatalentkirjatbookguid"

private const val KEY_MEDIA_KIND = "mediakind"

private const val KEY_TRACK_GUID = "trackguid"

private const val KEY_VIEW_MODE = "detailmode"
