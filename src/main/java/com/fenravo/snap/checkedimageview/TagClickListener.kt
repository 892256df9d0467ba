package com.fenravo.snap.checkedimageview

import android.view.View
import fi.hs.android.common.api.UserTagsService
import fi.hs.android.common.api.providers.Tag

/**
 * The given click handler, or one that toggles following the tag.
 */
fun ((View, CheckedImageViewData) -> Unit)?.orCreateTagClickListener(
    userTagsService: UserTagsService,
    tag: Tag
): (View, CheckedImageViewData) -> Unit = this ?: { _, _ -> userTagsService.toggle(tag.id) }
