/*
 * Facsimile issue contract whose uuid is parsed from guid each time it is read.
 */
package fi.hs.android.common.api.model

import java.util.UUID

interface RawFacsimile : RawIssue {
    val guid: String
    /**
     * UUID.fromString throws IllegalArgumentException when guid is malformed.
     */
    val uuid: UUID get() = UUID.fromString(guid)
    val product: String
}
