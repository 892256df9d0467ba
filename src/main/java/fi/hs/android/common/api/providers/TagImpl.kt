/*
 * Immutable Tag whose id, title and picture are all set through the constructor.
 */
package fi.hs.android.common.api.providers

import fi.hs.android.common.api.model.BoaPicture

class TagImpl(
    override val id: String,
    override val title: String,
    override val picture: BoaPicture) : Tag
