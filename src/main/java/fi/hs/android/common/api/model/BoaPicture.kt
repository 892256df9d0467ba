package fi.hs.android.common.api.model

/**
 * A picture served by the content backend. It is its own gallery media.
 */
abstract class BoaPicture : Media(), Picture {
    abstract override val id: String
    abstract val url: String
    abstract val squareUrl: String
    abstract val caption: String?
    abstract val photographer: String?

    override val picture: BoaPicture get() = this
}
