/*
 * Picture whose string id is the UUID's text form, fixed at construction.
 */
package fi.hs.android.common.api.model

import java.util.UUID

data class FacsimilePicture(
    val uuid: UUID,
    override val height: Int,
    override val width: Int
) : Picture {
    override val id: String = uuid.toString()
}
