package fi.hs.android.common.databinding

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.fenravo.android.extensions.gone

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Media
import fi.hs.android.common.api.model.Picture

import info.ljungqvist.yaol.Observable

interface PictureLoader {
    /** Set a platform specific Picture to the given View. */
    fun loadPicture(view: ImageView, picture: Picture?)

    /**
     * Set a platform specific Picture to the given View. If the picture is `null`,
     * the given view will be made gone.
     */
    fun loadPictureOrGone(view: ImageView, picture: Picture?) {
        // This default does not make the view visible again when a non-null picture is passed
        // later.
        if (picture == null) {
            view.gone()
        } else {
            loadPicture(view, picture)
        }
    }

    /** Set a platform specific Picture to the given View and fill the view (don't preserve aspect ratio). */
    fun loadPictureFill(view: ImageView, picture: Picture?)

    fun loadPictureByHeight(view: ImageView, picture: Picture?)

    fun loadGalleryPicture(view: View, media: Media?, articleId: String?)

    val remoteConfigComponent: Observable<RemoteConfig>

    /**
     * Reads remoteConfigComponent.value at call time. A later config change does not reload images
     * that were already requested.
     */
    fun updateImageUrl(view: ImageView, url: String?, placeholderDrawable: Drawable?) =
        updateImageUrlImpl(remoteConfigComponent.value, view, url, placeholderDrawable)
}
