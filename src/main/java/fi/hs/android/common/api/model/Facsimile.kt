package fi.hs.android.common.api.model

import java.util.UUID

/**
 * A facsimile (e-paper) issue.
 */
abstract class Facsimile : Issue() {
    abstract val uuid: UUID
}
