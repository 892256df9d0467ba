package fi.hs.android.common.api.model

import fi.hs.android.common.api.EditionId

/**
 * An edition issue: the app's own article edition, as opposed to a facsimile. It is stored as it
 * is, so it is its own raw form.
 */
abstract class EditionData : Issue(), RawIssue {
    abstract override val picture: BoaPicture?

    val editionId: EditionId get() = EditionId(id)

    override fun toRaw(): RawIssue = this
}
