package fi.hs.android.lanecontentservice

import android.content.Context
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.database.boa.Edition

/**
 * Implementations load one page picture of an edition and report the outcome as a Boolean.
 */
interface EditionContentUtils {
    fun loadImage(context: Context, edition: Edition, page: BoaPicture, ignoreTypefaces: Boolean): Boolean
}
