@file:JvmName("ImageViewWithCheckMarkLinearLayoutKt")

package com.fenravo.snap.checkedimageview

import androidx.databinding.BindingAdapter
import com.bumptech.glide.request.RequestOptions

/**
 * Shared by tag images: centred inside, with the same drawable while loading and on error.
 */
val tagRequestOptions: RequestOptions = RequestOptions()
    .centerInside()
    .placeholder(R.drawable.checked_image_view_placeholder)
    .error(R.drawable.checked_image_view_placeholder)

/**
 * Setting isChecked refreshes the check mark and tint through update().
 */
@BindingAdapter("checkedImageViewIsChecked")
fun checkedImageViewIsChecked(viewWithCheckMarkLinearLayout: ImageViewWithCheckMarkLinearLayout, checked: Boolean) {
    viewWithCheckMarkLinearLayout.isChecked = checked
}
