package fi.selbenix.booklibraryui

import java.util.UUID

/** A library entry's edition in the Editions SDK (a digital paper issue), by its uuid. */
class Edition(val uuid: UUID) {
    /** Download progress of an edition in bytes. */
    data class LoadingState(val downloadedBytes: Long, val expectedTotalBytes: Long)

    override fun equals(other: Any?) = other is Edition && other.uuid == uuid
    override fun hashCode() = uuid.hashCode()
    override fun toString() = "Edition($uuid)"
}
