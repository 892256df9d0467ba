package fi.hs.android.common.api.providers

import fi.hs.android.common.api.model.BoaPicture

/**
 * A content tag the user can follow.
 */
interface Tag {
    val id: String
    val title: String
    val picture: BoaPicture?

    companion object {
        /** A placeholder tag: blank id and title, no picture. */
        fun create(id: String = "", title: String = "", picture: BoaPicture? = null): Tag = object : Tag {
            override val id: String = id
            override val title: String = title
            override val picture: BoaPicture? = picture
        }
    }
}
