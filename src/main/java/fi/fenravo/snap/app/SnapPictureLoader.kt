/*
 * Implements PictureLoader by delegating picture loads to ImageUtils.setPicture, choosing the
 * default, BY_HEIGHT or FILL load mode per method. Gallery pictures load no image here; they only
 * get a click handler that opens the media gallery through ComponentProvider.
 */
package fi.fenravo.snap.app

import android.view.View
import android.widget.ImageView
import com.fenravo.android.extensions.activity
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Media
import fi.hs.android.common.api.model.Picture
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.databinding.PictureLoader
import fi.hs.android.common.utils.ImageUtils
import info.ljungqvist.yaol.Observable

class SnapPictureLoader(override val remoteConfigComponent: Observable<RemoteConfig>, private val imageUtils: ImageUtils, private val componentProvider: ComponentProvider) : PictureLoader {
    override fun loadPicture(view: ImageView, picture: Picture?) = imageUtils.setPicture(view, picture)

    override fun loadPictureByHeight(view: ImageView, picture: Picture?) = imageUtils.setPicture(view, picture, loadMode = ImageUtils.LoadMode.BY_HEIGHT)

    override fun loadPictureFill(view: ImageView, picture: Picture?) = imageUtils.setPicture(view, picture, loadMode = ImageUtils.LoadMode.FILL)

    /**
     * Nothing is attached when the view has no activity or id is null; media may be null, in which
     * case the gallery opens with a null media id.
     */
    override fun loadGalleryPicture(view: View, media: Media?, id: String?) {
        view.activity?.let { act ->
            id?.let {
                // The activity and id are captured when the listener is set, and the intent is
                // built on each click from the clicked view's context.
                view.setOnClickListener {
                    act.startActivity(
                        componentProvider.createMediaGalleryActivityIntentForNormalArticle(
                            context = it.context,
                            articleId = id,
                            mediaId = media?.id
                        )
                    )
                }
            }
        }
    }
}
