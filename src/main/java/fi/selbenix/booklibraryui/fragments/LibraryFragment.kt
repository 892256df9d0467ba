package fi.selbenix.booklibraryui.fragments

/**
 * File-private, so only code in this file can use this key.
 */
private const val KEY_FILTER_UUID = "filteruuid"
