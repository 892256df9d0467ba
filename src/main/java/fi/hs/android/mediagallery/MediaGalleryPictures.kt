package fi.hs.android.mediagallery

import android.widget.ImageView
import com.bumptech.glide.Glide
import fi.hs.android.common.api.model.BoaPicture

/** Width asked from the picture service for a full-screen picture. */
private const val GALLERY_PICTURE_WIDTH = 1440

/**
 * Loads a gallery picture at full-screen width; no picture clears the view.
 */
fun showGalleryPicture(view: ImageView, picture: BoaPicture?) {
    val url = picture?.url?.replace("{width}", GALLERY_PICTURE_WIDTH.toString())
    if (url == null) {
        view.setImageDrawable(null)
    } else {
        Glide.with(view.context).load(url).into(view)
    }
}
