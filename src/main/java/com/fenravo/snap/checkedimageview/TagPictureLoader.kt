/*
 * Gives implementers a data-binding adapter that loads a URL into the layout's image. It uses the
 * current remote config value and tagRequestOptions.
 */
package com.fenravo.snap.checkedimageview

import androidx.databinding.BindingAdapter
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.databinding.updateImageUrlImpl
import info.ljungqvist.yaol.Observable

interface TagPictureLoader {
    val remoteConfigComponent: Observable<RemoteConfig>

    @BindingAdapter("checkedImageViewImageUrl")
    fun checkedImageViewImageUrl(viewWithCheckMarkLinearLayout: ImageViewWithCheckMarkLinearLayout, url: String?) {
        // Nothing is loaded when the layout has no image child.
        viewWithCheckMarkLinearLayout.image?.let { image ->
            updateImageUrlImpl(remoteConfigComponent.value, image, url, tagRequestOptions) { }
        }
    }
}
