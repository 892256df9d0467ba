/*
 * Serializable base for media items; subclasses must supply an id and an optional picture.
 */
package fi.hs.android.common.api.model

import java.io.Serializable

abstract class Media : Serializable {
    abstract val picture: BoaPicture?
    abstract val id: String
}
