package fi.hs.android.common.api.model

/**
 * A video; in a gallery its thumbnail stands for it.
 */
abstract class Video : Media() {
    abstract override val id: String
    abstract val crossbowId: String?
    abstract val thumbnail: BoaPicture?
    abstract val title: String?
    abstract val url: String?

    override val picture: BoaPicture? get() = thumbnail
}
