/*
 * Describes a library title: identity, display text, list membership, free and podcast flags, and
 * media kind.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.common.Guid

data class Book(
    val guid: Guid,
    val bookListNames: List<String>,
    val title: String,
    val author: String,
    val isFree: Boolean,
    val isPodcast: Boolean,
    val kind: MediaKind,
)
