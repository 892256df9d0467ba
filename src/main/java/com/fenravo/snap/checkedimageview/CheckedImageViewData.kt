/*
 * Holds one tag's state for a checked image view: the tag, two observable booleans (whether it is
 * followed now and whether it was followed before) and a click handler. The factories build it
 * either with fixed false flags and a no-op click, or from a UserTagsService whose per-tag
 * observable drives the follow flag.
 */
package com.fenravo.snap.checkedimageview

import android.view.View
import androidx.databinding.ObservableBoolean
import fi.hs.android.common.api.UserTagsService
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.primitive
import info.ljungqvist.yaol.immutableObservable

data class CheckedImageViewData(
    val tag: Tag,
    val follow: ObservableBoolean,
    val wasFollowed: ObservableBoolean,
    val onClick: (View, CheckedImageViewData) -> Unit
) : HashCode by hashCodeOf(tag.id) {

    /**
     * Passes this item along with the view, so one shared handler can tell which tag was tapped.
     */
    val onClickListener: View.OnClickListener = View.OnClickListener { view -> onClick.invoke(view, this) }

    companion object {
        /**
         * Placeholder instance with a created tag, both flags false and a click that does nothing.
         */
        val dummy = CheckedImageViewData(Tag.create(), ObservableBoolean(false), ObservableBoolean(false)) { _, _ -> }

        fun create(tag: Tag): CheckedImageViewData {
            return CheckedImageViewData(tag, ObservableBoolean(false), ObservableBoolean(false)){ _, _ -> }
        }

        fun create(
            userTagsService: UserTagsService,
            tag: Tag,
            wasFollowed: Observable<Boolean> = immutableObservable(false),
            onClick: ((View, CheckedImageViewData) -> Unit)? = null
        ): CheckedImageViewData {
            // A null onClick is passed through orCreateTagClickListener with the service and tag,
            // which yields the handler stored here.
            return CheckedImageViewData(
                tag = tag,
                follow = userTagsService.isSetObservable(tag.id).primitive(),
                wasFollowed = wasFollowed.primitive(),
                onClick = onClick.orCreateTagClickListener(userTagsService, tag)
            )
        }

    }

}
