package fi.hs.android.lanecontentservice.open

import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.model.letByType
import fi.hs.android.lanecontentservice.edition.EditionOpener
import fi.hs.android.lanecontentservice.facsimile.FacsimileOpener

/**
 * The openers of the two kinds of lane content, shared by every download.
 */
class LcOpenerHolder(
    val editionOpener: EditionOpener,
    val facsimileOpener: FacsimileOpener,
) {
    fun getOpener(issue: Issue): LcOpener<*> = issue.letByType({ facsimileOpener }, { editionOpener })
}
