package fi.hs.android.lanecontentservice.edition

import fi.hs.android.database.boa.Edition

/**
 * An edition whose data came with sections; one without them is invalid data.
 */
internal val Edition.isSuccessful: Boolean get() = editionSections.isNotEmpty()
