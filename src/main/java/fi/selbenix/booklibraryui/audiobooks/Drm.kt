/*
 * Declares a file-private access domain string constant.
 */
package fi.selbenix.booklibraryui.audiobooks

private const val ACCESS_DOMAIN = "fi.selbenix.audiobooks"
